/*
 * Chooses between two shared Media3 load controls, one for live and one for on-demand playback,
 * both built once when the class loads. The on-demand control passes the same four buffer
 * durations to all three builder setters. The live control keeps the builder defaults.
 */
package app.kkj.com.player;

import androidx.media3.common.util.UnstableApi;
import androidx.media3.exoplayer.DefaultLoadControl;
import androidx.media3.exoplayer.LoadControl;

import kotlin.OptIn;

import org.jetbrains.annotations.NotNull;

@OptIn(markerClass = UnstableApi.class)
public final class AdaptiveLoadControl {
    /**
     * The builder requires the two playback thresholds to be no larger than the minimum, and the
     * minimum to be no larger than the maximum, so edits must keep 1000 ≤ 3000 ≤ 50000 ≤ 150000
     * ordered.
     */
    private static final int MIN_BUFFER_VOD_MS = 50_000;
    private static final int MAX_BUFFER_VOD_MS = 150_000;
    private static final int BUFFER_FOR_PLAYBACK_VOD_MS = 1_000;
    private static final int BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_VOD_MS = 3_000;

    @NotNull
    public static final AdaptiveLoadControl INSTANCE = new AdaptiveLoadControl();

    /**
     * Playback starts once 1 s is buffered, or 3 s after a rebuffer, and loading continues toward
     * 150 s.
     */
    @NotNull
    private static final LoadControl vodLoadControl = new DefaultLoadControl.Builder()
            .setBufferDurationsMs(
                    MIN_BUFFER_VOD_MS,
                    MAX_BUFFER_VOD_MS,
                    BUFFER_FOR_PLAYBACK_VOD_MS,
                    BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_VOD_MS
            )
            .setBufferDurationsMsForStreaming(
                    MIN_BUFFER_VOD_MS,
                    MAX_BUFFER_VOD_MS,
                    BUFFER_FOR_PLAYBACK_VOD_MS,
                    BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_VOD_MS
            )
            .setBufferDurationsMsForLocalPlayback(
                    MIN_BUFFER_VOD_MS,
                    MAX_BUFFER_VOD_MS,
                    BUFFER_FOR_PLAYBACK_VOD_MS,
                    BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_VOD_MS
            )
            .build();

    @NotNull
    private static final LoadControl liveLoadControl = new DefaultLoadControl.Builder()
            .build();

    private AdaptiveLoadControl() {
    }

    @NotNull
    public final LoadControl create(boolean isLiveStream) {
        // Returns the same shared object on every call with the same flag rather than a new
        // instance.
        return isLiveStream ? liveLoadControl : vodLoadControl;
    }
}
