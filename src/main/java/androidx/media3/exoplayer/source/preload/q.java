package androidx.media3.exoplayer.source.preload;

/**
 * Runnable over a ReleasableExecutorSupplier. Kind 0 calls b and every other kind calls a.
 */
public final class q implements Runnable {
    public final int d;
    public final PreCacheHelper.ReleasableExecutorSupplier e;

    public q(PreCacheHelper.ReleasableExecutorSupplier supplier, int kind) {
        this.d = kind;
        this.e = supplier;
    }

    @Override
    public final void run() {
        switch (this.d) {
            case 0:
                PreCacheHelper.ReleasableExecutorSupplier.b(this.e);
                break;
            default:
                PreCacheHelper.ReleasableExecutorSupplier.a(this.e);
                break;
        }
    }
}
