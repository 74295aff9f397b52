package androidx.media3.exoplayer.source.preload;

import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.source.MediaPeriod;
import androidx.media3.exoplayer.source.MediaSource;

/**
 * The meaning of first, second and third depends on kind. For 0 they are a period callback, a
 * period and an id. For 1 they are a manager, an item and a source. Otherwise they are a manager,
 * an item and a filter.
 */
public final class s_2 implements Runnable {

    public final int kind;

    public final Object first;

    public final Object second;

    public final Object third;

    public s_2(Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                PreloadMediaSource.PreloadMediaPeriodCallback.b((PreloadMediaSource.PreloadMediaPeriodCallback) this.first, (MediaPeriod) this.second, (MediaSource.MediaPeriodId) this.third);
                break;
            case 1:
                BasePreloadManager.e((BasePreloadManager) this.first, (MediaItem) this.second, (MediaSource) this.third);
                break;
            default:
                BasePreloadManager.c((BasePreloadManager) this.first, (MediaItem) this.second, (R1.m_2) this.third);
                break;
        }
    }
}
