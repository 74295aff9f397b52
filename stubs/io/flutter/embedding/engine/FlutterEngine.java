// Stand-in for the Flutter engine (not served): holds the Dart-side messenger, the renderer and the
// plugins, with no Dart VM behind them.
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.embedding.engine.renderer.FlutterRenderer;

public class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();
    private final FlutterRenderer renderer = new FlutterRenderer();
    private final PluginRegistry plugins;

    public FlutterEngine(Context context) {
        plugins = new PluginRegistry(new FlutterPlugin.FlutterPluginBinding(context.getApplicationContext(), dartExecutor, renderer));
    }

    public PluginRegistry getPlugins() {
        return plugins;
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public FlutterRenderer getRenderer() {
        return renderer;
    }

    /**
     * Only the plugins are removed here; the real engine also detaches its Dart executor and
     * releases its native resources.
     */
    public void destroy() {
        plugins.removeAll();
    }
}
