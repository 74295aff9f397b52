/*
 * Supplier that builds one DefaultPreloadManager.Builder component from a stored argument each
 * time get is called. Kind 0 passes a LoadControl to c, 1 passes a RenderersFactory to e, and any
 * other kind passes a BandwidthMeter to b.
 */
package androidx.media3.exoplayer.source.preload;

import R1.x_2;

import androidx.media3.exoplayer.LoadControl;
import androidx.media3.exoplayer.RenderersFactory;
import androidx.media3.exoplayer.upstream.BandwidthMeter;

public final class g_2 implements x_2 {

    public final int kind;

    /**
     * Its runtime type must match the kind, or get throws ClassCastException.
     */
    public final Object arg;

    public g_2(int kind, Object arg) {
        this.kind = kind;
        this.arg = arg;
    }

    @Override
    public final Object get() {
        switch (this.kind) {
            case 0:
                return DefaultPreloadManager.Builder.c((LoadControl) this.arg);
            case 1:
                return DefaultPreloadManager.Builder.e((RenderersFactory) this.arg);
            default:
                return DefaultPreloadManager.Builder.b((BandwidthMeter) this.arg);
        }
    }
}
