package androidx.media3.exoplayer.source.preload;

import androidx.media3.exoplayer.source.MediaSource;

/**
 * Runnable whose kind picks one of two BasePreloadManager calls, both given the same manager,
 * source and callback.
 */
public final class a_2 implements Runnable {

    public final int d;

    public final BasePreloadManager e;
    public final MediaSource f;
    public final R1.m_2 g;

    public a_2(BasePreloadManager manager, MediaSource source, R1.m_2 callback, int kind) {
        this.d = kind;
        this.e = manager;
        this.f = source;
        this.g = callback;
    }

    @Override
    public final void run() {
        // Kind 0 calls a. Every other kind, not only 1, falls through to h.
        switch (this.d) {
            case 0:
                BasePreloadManager.a(this.e, this.f, this.g);
                break;
            default:
                BasePreloadManager.h(this.e, this.f, this.g);
                break;
        }
    }
}
