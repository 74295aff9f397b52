package app.kkj.com.player;

import android.app.Activity;
import android.app.PictureInPictureParams;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.graphics.ColorSpace;
import android.graphics.Rect;
import android.view.ViewStructure;

import io.flutter.embedding.android.FlutterView;

import java.util.List;

/**
 * Static one-call wrappers with no version checks. Callers must invoke each one only on platform
 * levels that provide that method.
 */
public abstract class PictureInPictureCompat {

    public static void setViewImportantForAutofill(FlutterView flutterView) {
        flutterView.setImportantForAutofill(1);
    }

    public static void enterPictureInPictureMode(Activity activity, PictureInPictureParams pictureInPictureParams) {
        // The platform's boolean result is discarded, so a refused entry is not reported to the
        // caller.
        activity.enterPictureInPictureMode(pictureInPictureParams);
    }

    // Flag 2 registers the receiver as exported
    public static void registerExportedReceiver(Activity activity, BroadcastReceiver broadcastReceiver, IntentFilter intentFilter) {
        activity.registerReceiver(broadcastReceiver, intentFilter, 2);
    }

    public static PictureInPictureParams.Builder createPictureInPictureParamsBuilder() {
        return new PictureInPictureParams.Builder();
    }

    public static void setSourceRectHint(PictureInPictureParams.Builder builder, Rect rect) {
        builder.setSourceRectHint(rect);
    }

    public static ColorSpace getSrgbColorSpace() {
        return ColorSpace.get(ColorSpace.Named.SRGB);
    }

    public static void noop() {
    }

    public static void setActions(PictureInPictureParams.Builder builder, List list) {
        // The list is handed to the builder unchanged.
        builder.setActions(list);
    }

    public static void setAutofillType(ViewStructure viewStructure) {
        viewStructure.setAutofillType(1);
    }
}
