/*
 * Static forwarding helpers for newer platform APIs used by the player: picture-in-picture
 * parameters and entry, autofill flags, exported receiver registration and the sRGB color space.
 * Each method makes one platform call with its arguments.
 */
package app.kkj.com.player;

import android.app.Activity;
import android.app.PictureInPictureParams;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.ColorSpace;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewStructure;

import io.flutter.embedding.android.FlutterView;

import java.util.List;

public abstract class PictureInPictureCompat {

    public static void setViewImportantForAutofill(FlutterView flutterView) {
        flutterView.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_YES);
    }

    public static void enterPictureInPictureMode(Activity activity, PictureInPictureParams pictureInPictureParams) {
        activity.enterPictureInPictureMode(pictureInPictureParams);
    }

    public static void registerExportedReceiver(Activity activity, BroadcastReceiver broadcastReceiver, IntentFilter intentFilter) {
        // RECEIVER_EXPORTED lets broadcasts sent from outside this app reach the receiver.
        activity.registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_EXPORTED);
    }

    public static PictureInPictureParams.Builder createPictureInPictureParamsBuilder() {
        return new PictureInPictureParams.Builder();
    }

    public static void setSourceRectHint(PictureInPictureParams.Builder builder, Rect rect) {
        // The hint rectangle marks the on-screen area the system animates from when entering
        // picture-in-picture.
        builder.setSourceRectHint(rect);
    }

    public static ColorSpace getSrgbColorSpace() {
        return ColorSpace.get(ColorSpace.Named.SRGB);
    }

    public static void noop() {
    }

    public static void setActions(PictureInPictureParams.Builder builder, List list) {
        // The list is passed as a raw type; the builder expects RemoteAction elements.
        builder.setActions(list);
    }

    public static void setAutofillType(ViewStructure viewStructure) {
        viewStructure.setAutofillType(View.AUTOFILL_TYPE_TEXT);
    }
}
