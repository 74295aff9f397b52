/*
 * Predicate that tests a given PreloadStatus against the status captured at construction, using
 * one of seven static checks chosen by kind. Kinds 0 to 2 use PreCacheHelperListener c, b and a.
 * Kinds 3 to 5 use PreloadMediaSourceControl c, d and b, and any other kind uses its f.
 */
package androidx.media3.exoplayer.source.preload;

public final class i implements R1.m_2 {

    public final int kind;

    public final DefaultPreloadManager.PreloadStatus status;

    public i(DefaultPreloadManager.PreloadStatus status, int kind) {
        this.kind = kind;
        this.status = status;
    }

    @Override
    public final boolean apply(Object object) {
        switch (this.kind) {
            case 0:
                return DefaultPreloadManager.PreCacheHelperListener.c(this.status, (DefaultPreloadManager.PreloadStatus) object);
            case 1:
                return DefaultPreloadManager.PreCacheHelperListener.b(this.status, (DefaultPreloadManager.PreloadStatus) object);
            case 2:
                return DefaultPreloadManager.PreCacheHelperListener.a(this.status, (DefaultPreloadManager.PreloadStatus) object);
            case 3:
                return DefaultPreloadManager.PreloadMediaSourceControl.c(this.status, (DefaultPreloadManager.PreloadStatus) object);
            case 4:
                return DefaultPreloadManager.PreloadMediaSourceControl.d(this.status, (DefaultPreloadManager.PreloadStatus) object);
            case 5:
                return DefaultPreloadManager.PreloadMediaSourceControl.b(this.status, (DefaultPreloadManager.PreloadStatus) object);
            default:
                return DefaultPreloadManager.PreloadMediaSourceControl.f(this.status, (DefaultPreloadManager.PreloadStatus) object);
        }
    }
}
