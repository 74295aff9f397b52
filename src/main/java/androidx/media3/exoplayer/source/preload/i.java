package androidx.media3.exoplayer.source.preload;

/**
 * Predicate pairing a captured PreloadStatus with the tested one. Kinds 0 to 2 use
 * PreCacheHelperListener checks and 3 to 5 use PreloadMediaSourceControl checks.
 */
public final class i implements R1.m_2 {

    public final int d;

    public final DefaultPreloadManager.PreloadStatus e;

    public i(DefaultPreloadManager.PreloadStatus status, int kind) {
        this.d = kind;
        this.e = status;
    }

    @Override
    public final boolean apply(Object object) {
        switch (this.d) {
            case 0:
                return DefaultPreloadManager.PreCacheHelperListener.c(this.e, (DefaultPreloadManager.PreloadStatus) object);
            case 1:
                return DefaultPreloadManager.PreCacheHelperListener.b(this.e, (DefaultPreloadManager.PreloadStatus) object);
            case 2:
                return DefaultPreloadManager.PreCacheHelperListener.a(this.e, (DefaultPreloadManager.PreloadStatus) object);
            case 3:
                return DefaultPreloadManager.PreloadMediaSourceControl.c(this.e, (DefaultPreloadManager.PreloadStatus) object);
            case 4:
                return DefaultPreloadManager.PreloadMediaSourceControl.d(this.e, (DefaultPreloadManager.PreloadStatus) object);
            case 5:
                return DefaultPreloadManager.PreloadMediaSourceControl.b(this.e, (DefaultPreloadManager.PreloadStatus) object);
            // Any kind outside 0 to 5 lands here, so 6 and all larger values use f.
            default:
                return DefaultPreloadManager.PreloadMediaSourceControl.f(this.e, (DefaultPreloadManager.PreloadStatus) object);
        }
    }
}
