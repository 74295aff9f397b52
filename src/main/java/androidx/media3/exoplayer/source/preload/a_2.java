/*
 * Runnable that defers one of two static BasePreloadManager routines on a stored manager, media
 * source and callback. The kind picks the routine, and all four fields are final and set at
 * construction, so the task can be posted and run later unchanged.
 */
package androidx.media3.exoplayer.source.preload;

import androidx.media3.exoplayer.source.MediaSource;

public final class a_2 implements Runnable {

    public final int kind;

    public final BasePreloadManager manager;
    public final MediaSource source;
    public final R1.m_2 callback;

    public a_2(BasePreloadManager manager, MediaSource source, R1.m_2 callback, int kind) {
        this.kind = kind;
        this.manager = manager;
        this.source = source;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // Only kind 0 selects a; every other value, such as 1 or -1, falls to h.
        switch (this.kind) {
            case 0:
                BasePreloadManager.a(this.manager, this.source, this.callback);
                break;
            default:
                BasePreloadManager.h(this.manager, this.source, this.callback);
                break;
        }
    }
}
