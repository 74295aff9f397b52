/*
 * Answers the orientation channel by mapping each of three method names to an ActivityInfo
 * orientation constant, setting it on the held activity and replying success with null; an unknown
 * name gets notImplemented.
 */
package handlers;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Handles the orientation channel: each known method sets the activity's requested orientation
 * and replies null; any other method is not implemented.
 */
public final class OrientationCallHandler implements MethodChannel.MethodCallHandler {
    public final int kind;
    public final Activity activity;

    public OrientationCallHandler(int kind, Activity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            case "setLandscape":
                // Sensor landscape lets the sensor pick either landscape direction.
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                break;
            case "setPortrait":
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case "setAuto":
                // Unspecified hands the orientation choice back to the system.
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                break;
            default:
                result.notImplemented();
                // The return skips the success below, so the result is answered only once.
                return;
        }
        result.success(null);
    }
}
