// Stand-in for Flutter's FlutterActivity (the engine is not served): creates the engine, attaches
// the plugins to this activity, lets the subclass configure the engine, and shows a FlutterView.
package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;

import io.flutter.embedding.engine.FlutterEngine;

public class FlutterActivity extends Activity {
    private FlutterEngine flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The engine is always built here; the real activity can also take a cached engine or one
        // from provideFlutterEngine.
        flutterEngine = new FlutterEngine(this);
        flutterEngine.getPlugins().attachToActivity(this);
        configureFlutterEngine(flutterEngine);
        setContentView(new FlutterView(this));
    }

    /** Where the generated plugin registrant would run; this app has no generated plugins. */
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }

    @Override
    protected void onStart() {
        super.onStart();
        flutterEngine.getRenderer().onSurfacesCreated();
    }

    @Override
    protected void onStop() {
        super.onStop();
        flutterEngine.getRenderer().onSurfacesDestroyed();
    }

    @Override
    protected void onDestroy() {
        flutterEngine.destroy();
        super.onDestroy();
    }
}
