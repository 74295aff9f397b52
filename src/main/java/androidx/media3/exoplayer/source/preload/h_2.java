/*
 * Supplier that builds a value from the stored Context on every get call, chosen by kind. Kind 0
 * goes to DefaultMediaSourceFactorySupplier.a, 1 to Builder.a, and any other kind to Builder.d.
 */
package androidx.media3.exoplayer.source.preload;

import R1.x_2;

import android.content.Context;

public final class h_2 implements x_2 {

    public final int kind;

    public final Context context;

    public h_2(Context context, int kind) {
        this.kind = kind;
        this.context = context;
    }

    @Override
    public final Object get() {
        switch (this.kind) {
            case 0:
                return DefaultPreloadManager.DefaultMediaSourceFactorySupplier.a(this.context);
            case 1:
                return DefaultPreloadManager.Builder.a(this.context);
            default:
                return DefaultPreloadManager.Builder.d(this.context);
        }
    }
}
