// Stand-in for the Flutter engine's renderer (the engine is not served): the texture registry
// whose surfaces the Dart UI would composite. As on a device, surfaces are dropped while the app is
// in the background and come back when it returns, and each producer's callback is told.
package io.flutter.embedding.engine.renderer;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import io.flutter.view.TextureRegistry;

import java.util.ArrayList;
import java.util.List;

/**
 * Frames written to these surfaces are never drawn here, unlike Flutter, whose engine composites
 * each registered texture into the UI.
 */
public final class FlutterRenderer implements TextureRegistry {
    private final List<Producer> producers = new ArrayList<>();
    private long nextId;

    @Override
    public SurfaceProducer createSurfaceProducer() {
        Producer producer = new Producer(nextId++);
        producers.add(producer);
        return producer;
    }

    @Override
    public SurfaceTextureEntry createSurfaceTexture() {
        long id = nextId++;
        SurfaceTexture texture = new SurfaceTexture(false);
        return new SurfaceTextureEntry() {
            @Override
            public SurfaceTexture surfaceTexture() {
                return texture;
            }

            @Override
            public long id() {
                return id;
            }

            @Override
            public void release() {
                // Here release only frees the texture, while Flutter also unregisters it from the
                // engine.
                texture.release();
            }
        };
    }

    public void onSurfacesDestroyed() {
        for (Producer producer : new ArrayList<>(producers)) {
            producer.cleanup();
        }
    }

    public void onSurfacesCreated() {
        for (Producer producer : new ArrayList<>(producers)) {
            producer.restore();
        }
    }

    private final class Producer implements SurfaceProducer {
        private final long id;
        private SurfaceTexture texture = new SurfaceTexture(false);
        private Surface surface = new Surface(texture);
        private Callback callback;
        private int width = 1;
        private int height = 1;

        Producer(long id) {
            this.id = id;
        }

        void cleanup() {
            if (surface == null) {
                return;
            }
            if (callback != null) {
                callback.onSurfaceCleanup();
            }
            surface.release();
            texture.release();
            surface = null;
        }

        void restore() {
            if (surface != null) {
                return;
            }
            texture = new SurfaceTexture(false);
            texture.setDefaultBufferSize(width, height);
            surface = new Surface(texture);
            if (callback != null) {
                callback.onSurfaceAvailable();
            }
        }

        @Override
        public long id() {
            return id;
        }

        @Override
        public void release() {
            cleanup();
            producers.remove(this);
        }

        @Override
        public void setSize(int width, int height) {
            this.width = width;
            this.height = height;
            texture.setDefaultBufferSize(width, height);
        }

        @Override
        public Surface getSurface() {
            return surface;
        }

        @Override
        public void setCallback(Callback callback) {
            this.callback = callback;
        }
    }
}
