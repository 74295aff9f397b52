/*
 * Predicate on a single PreloadStatus, chosen by kind: 0 calls PreloadMediaSourceControl.g, 1
 * calls its a, and any other value calls DefaultPreloadManager.k. Unlike i, it captures no status
 * to compare against.
 */
package androidx.media3.exoplayer.source.preload;

public final class j_2 implements R1.m_2 {

    public final int kind;

    public j_2(int kind) {
        this.kind = kind;
    }

    @Override
    public final boolean apply(Object preloadStatus) {
        switch (this.kind) {
            case 0:
                return DefaultPreloadManager.PreloadMediaSourceControl.g((DefaultPreloadManager.PreloadStatus) preloadStatus);
            case 1:
                return DefaultPreloadManager.PreloadMediaSourceControl.a((DefaultPreloadManager.PreloadStatus) preloadStatus);
            default:
                return DefaultPreloadManager.k((DefaultPreloadManager.PreloadStatus) preloadStatus);
        }
    }
}
