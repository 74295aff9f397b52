package androidx.media3.exoplayer.source.preload;

import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.source.MediaPeriod;
import androidx.media3.exoplayer.source.MediaSource;

/**
 * The meaning of e, f and g depends on kind. For 0 they are a period callback, a period and an id.
 * For 1 they are a manager, an item and a source. Otherwise they are a manager, an item and a
 * filter.
 */
public final class s_2 implements Runnable {

    public final int d;

    public final Object e;

    public final Object f;

    public final Object g;

    public s_2(Object first, Object second, Object third, int kind) {
        this.d = kind;
        this.e = first;
        this.f = second;
        this.g = third;
    }

    @Override
    public final void run() {
        switch (this.d) {
            case 0:
                PreloadMediaSource.PreloadMediaPeriodCallback.b((PreloadMediaSource.PreloadMediaPeriodCallback) this.e, (MediaPeriod) this.f, (MediaSource.MediaPeriodId) this.g);
                break;
            case 1:
                BasePreloadManager.e((BasePreloadManager) this.e, (MediaItem) this.f, (MediaSource) this.g);
                break;
            default:
                BasePreloadManager.c((BasePreloadManager) this.e, (MediaItem) this.f, (R1.m_2) this.g);
                break;
        }
    }
}
