package androidx.media3.exoplayer.source.preload;

import R1.x_2;

import android.content.Context;

/**
 * Context-bound supplier. Kind 0 uses DefaultMediaSourceFactorySupplier, 1 uses Builder.a and any
 * other value Builder.d, invoked again on every get().
 */
public final class h_2 implements x_2 {

    public final int d;

    public final Context e;

    public h_2(Context context, int kind) {
        this.d = kind;
        this.e = context;
    }

    @Override
    public final Object get() {
        switch (this.d) {
            case 0:
                return DefaultPreloadManager.DefaultMediaSourceFactorySupplier.a(e);
            case 1:
                return DefaultPreloadManager.Builder.a(e);
            default:
                return DefaultPreloadManager.Builder.d(e);
        }
    }
}
