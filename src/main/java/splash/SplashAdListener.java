/*
 * Logs one info line with the activity's local class name when invoked; AdsTest checks that this
 * tag logged something after the splash closed.
 */
package splash;

import android.app.Activity;
import android.util.Log;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * The splash's finish callback: runs once the splash container is gone and the Flutter UI shows.
 */
public final class SplashAdListener implements Function0<Unit> {
    private static final String TAG = "SplashAdListener";
    public final Activity activity;

    public SplashAdListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final Unit invoke() {
        Log.i(TAG, "Splash finished for " + activity.getLocalClassName());
        // Implementing Function0<Unit> from Java requires returning the Unit singleton.
        return Unit.INSTANCE;
    }
}
