/*
 * Runnable that runs one of two static routines on a ReleasableExecutorSupplier, so the call can
 * be handed to an executor or handler. Kind 0 runs b and any other kind runs a.
 */
package androidx.media3.exoplayer.source.preload;

public final class q implements Runnable {
    public final int kind;
    public final PreCacheHelper.ReleasableExecutorSupplier supplier;

    public q(PreCacheHelper.ReleasableExecutorSupplier supplier, int kind) {
        this.kind = kind;
        this.supplier = supplier;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                PreCacheHelper.ReleasableExecutorSupplier.b(this.supplier);
                break;
            default:
                PreCacheHelper.ReleasableExecutorSupplier.a(this.supplier);
                break;
        }
    }
}
