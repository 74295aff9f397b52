// Stand-in for Flutter's TextureRegistry (the engine is not served).
package io.flutter.view;

import android.graphics.SurfaceTexture;
import android.view.Surface;

public interface TextureRegistry {
    SurfaceProducer createSurfaceProducer();

    SurfaceTextureEntry createSurfaceTexture();

    /**
     * Flutter's SurfaceProducer also reports its width and height and schedules frames.
     */
    interface SurfaceProducer {
        long id();

        void release();

        void setSize(int width, int height);

        Surface getSurface();

        void setCallback(Callback callback);

        interface Callback {
            void onSurfaceAvailable();

            void onSurfaceCleanup();
        }
    }

    interface SurfaceTextureEntry {
        SurfaceTexture surfaceTexture();

        long id();

        void release();
    }
}
