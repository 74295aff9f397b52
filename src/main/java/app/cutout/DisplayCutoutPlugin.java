/*
 * Answers the getCutoutInfo method call with a map describing the current activity's display
 * cutout. The engine callbacks set and clear this object as the channel's handler, and the
 * activity callbacks set or clear the activity field that onMethodCall reads. Every length in the
 * reply is divided by the display density, turning pixels into density-independent units. A cutout
 * map is sent only on API 28 or later with a cutout present; otherwise a no-cutout map with zero
 * insets is sent, and exceptions come back as CUTOUT_ERROR.
 */
package app.cutout;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * DisplayCutoutPlugin - Flutter plugin để lấy thông tin display cutout (camera notch)
 *
 * Sử dụng WindowInsets.getDisplayCutout() của Android (API 28+)
 *
 */
public final class DisplayCutoutPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {
  /**
   * Created in onAttachedToEngine; onDetachedFromEngine throws if that never ran.
   */
  public MethodChannel channel;
  /**
   * Null before attachment and while detached, including during configuration changes;
   * getCutoutInfo then replies NO_ACTIVITY.
   */
  public Activity activity;

  @Override
  public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
    channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "com.cmsapp/display_cutout");
    channel.setMethodCallHandler(this);
  }

  @Override
  public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
    Intrinsics.checkNotNullParameter(binding, "binding");
    // Detaching before any attach throws UninitializedPropertyAccessException instead of being
    // ignored.
    if (channel != null) {
      channel.setMethodCallHandler(null);
    } else {
      Intrinsics.throwUninitializedPropertyAccessException("channel");
      throw null;
    }
  }

  @Override
  public void onMethodCall(MethodCall call, MethodChannel.Result result) {
    Intrinsics.checkNotNullParameter(call, "call");
    Intrinsics.checkNotNullParameter(result, "result");

    // Any other method name falls through to notImplemented.
    if (Intrinsics.areEqual(call.method, "getCutoutInfo")) {
      Activity activity = this.activity;

      if (activity == null) {
        result.error("NO_ACTIVITY", "Activity not available", null);
        return;
      }

      try {
        View decorView = activity.getWindow().getDecorView();
        Intrinsics.checkNotNullExpressionValue(decorView, "getDecorView(...)");
        // Screen size comes from the activity's display metrics and is reported even when no
        // cutout is found.
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        float density = metrics.density;
        int widthPx = metrics.widthPixels;
        int heightPx = metrics.heightPixels;
        int sdkVersion = Build.VERSION.SDK_INT;

        // DisplayCutout does not exist below API 28, so older devices get the no-cutout reply.
        if (sdkVersion >= Build.VERSION_CODES.P) {
          WindowInsets windowInsets = decorView.getRootWindowInsets();
          // Null insets, from a detached view, or a null cutout both fall through to the no-cutout
          // reply.
          DisplayCutout displayCutout = windowInsets != null ? windowInsets.getDisplayCutout() : null;

          if (displayCutout != null) {
            List<Map<String, Double>> cutoutRectsDp = new ArrayList<>();
            // Each bounding rectangle becomes a map of its four edges; at density 3.0 a left edge
            // of 120 px becomes 40.0.
            for (Rect rect : displayCutout.getBoundingRects()) {
              cutoutRectsDp.add(MapsKt.mapOf(
                      new Pair("left", boxed(rect.left / density)),
                      new Pair("top", boxed(rect.top / density)),
                      new Pair("right", boxed(rect.right / density)),
                      new Pair("bottom", boxed(rect.bottom / density))
              ));
            }

            // Insets and screen size are scaled the same way: a 96 px top inset at density 2.0
            // gives 48.0, and 1080 px wide at 3.0 gives 360.0.
            Map<String, Object> cutoutInfo = MapsKt.mapOf(
                    new Pair("hasCutout", Boolean.TRUE),
                    new Pair("safeInsetTop", boxed(displayCutout.getSafeInsetTop() / density)),
                    new Pair("safeInsetBottom", boxed(displayCutout.getSafeInsetBottom() / density)),
                    new Pair("safeInsetLeft", boxed(displayCutout.getSafeInsetLeft() / density)),
                    new Pair("safeInsetRight", boxed(displayCutout.getSafeInsetRight() / density)),
                    new Pair("boundingRects", cutoutRectsDp),
                    new Pair("screenWidth", boxed(widthPx / density)),
                    new Pair("screenHeight", boxed(heightPx / density)),
                    new Pair("density", boxed(density))
            );
            result.success(cutoutInfo);
            return;
          }
        }

        // Carries the same keys as the cutout reply, with hasCutout false, zero insets and an
        // empty rect list.
        Map<String, Object> emptyCutout = MapsKt.mapOf(
                new Pair("hasCutout", Boolean.FALSE),
                new Pair("safeInsetTop", boxed(0.0d)),
                new Pair("safeInsetBottom", boxed(0.0d)),
                new Pair("safeInsetLeft", boxed(0.0d)),
                new Pair("safeInsetRight", boxed(0.0d)),
                new Pair("boundingRects", CollectionsKt.emptyList()),
                new Pair("screenWidth", boxed(widthPx / density)),
                new Pair("screenHeight", boxed(heightPx / density)),
                new Pair("density", boxed(density))
        );
        result.success(emptyCutout);

      } catch (Exception exception) {
        // The exception message, possibly null, becomes the error message and the full stack trace
        // becomes the details.
        String message = exception.getMessage();
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        exception.printStackTrace(printWriter);

        // Flushing before reading ensures the whole trace is in the StringWriter.
        printWriter.flush();
        String stackTrace = stringWriter.toString();

        Intrinsics.checkNotNullExpressionValue(stackTrace, "toString(...)");
        result.error("CUTOUT_ERROR", message, stackTrace);
      }
      return;
    }

    result.notImplemented();
  }

  @Override
  public void onAttachedToActivity(ActivityPluginBinding binding) {
    Intrinsics.checkNotNullParameter(binding, "binding");
    // Attaching and reattaching after a configuration change both take the binding's current
    // activity.
    this.activity = binding.getActivity();
  }

  @Override
  public void onDetachedFromActivityForConfigChanges() {
    this.activity = null;
  }

  @Override
  public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
    Intrinsics.checkNotNullParameter(binding, "binding");
    this.activity = binding.getActivity();
  }

  @Override
  public void onDetachedFromActivity() {
    this.activity = null;
  }

  /**
   * The int-by-float quotients are widened to double here, so every number in the reply is a
   * Double.
   */
  private static Double boxed(double value) {
    return Double.valueOf(value);
  }
}
