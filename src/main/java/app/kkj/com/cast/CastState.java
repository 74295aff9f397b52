package app.kkj.com.cast;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum CastState {
    /**
     * Reordering these changes ordinal() and values() order.
     */
    IDLE, CONNECTING, PLAYING, PAUSED, STOPPED, ERROR;

    // Cached list of all constants, built once from values()
    private static final EnumEntries<CastState> ENTRIES = EnumEntriesKt.enumEntries(values());

    /**
     * Every call returns the same shared instance.
     */
    public static EnumEntries<CastState> getEntries() {
        return ENTRIES;
    }
}
