package app.kkj.com.cast;

import J1.q5;
import N2.a_2;

public enum CastState {
    /**
     * Reordering these changes ordinal() and values() order.
     */
    IDLE, CONNECTING, PLAYING, PAUSED, STOPPED, ERROR;

    // Cached list of all constants, built once from values()
    private static final a_2 $ENTRIES = q5.a(values());

    /**
     * Every call returns the same shared instance.
     */
    public static a_2 getEntries() {
        return $ENTRIES;
    }
}
