package androidx.media3.exoplayer.source.preload;

import R1.x_2;

import androidx.media3.exoplayer.LoadControl;
import androidx.media3.exoplayer.RenderersFactory;
import androidx.media3.exoplayer.upstream.BandwidthMeter;

/**
 * Supplier whose kind decides which Builder factory gets the stored argument. Kind 0 treats it as
 * a LoadControl, 1 as a RenderersFactory, and anything else as a BandwidthMeter.
 */
public final class g_2 implements x_2 {

    public final int d;

    public final Object e;

    public g_2(int kind, Object arg) {
        this.d = kind;
        this.e = arg;
    }

    @Override
    public final Object get() {
        switch (this.d) {
            case 0:
                return DefaultPreloadManager.Builder.c((LoadControl) this.e);
            case 1:
                return DefaultPreloadManager.Builder.e((RenderersFactory) this.e);
            default:
                return DefaultPreloadManager.Builder.b((BandwidthMeter) this.e);
        }
    }
}
