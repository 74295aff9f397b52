/*
 * Flutter plugin that exposes start, stop and update of the cast foreground service over one
 * method channel. Attaching stores the application context and registers this object as the
 * channel's handler, and detaching unregisters it. Each call is dispatched by method name, fills
 * in default text for missing arguments, and forwards to CastForegroundService, turning any
 * exception into a SERVICE_ERROR result.
 */
package app.kkj.com.cast;

import android.content.Context;
import android.util.Log;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public final class ForegroundServicePlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
    /**
     * Must match the channel name used on the Dart side, or calls never arrive here.
     */
    private static final String CHANNEL = "com.cmsapp/foreground_service";
    private static final String TAG = "ForegroundServicePlugin";
    private Context context;
    private MethodChannel methodChannel;

    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding binding) {
        // The application context outlives any activity, so the service can still be controlled
        // from it.
        this.context = binding.getApplicationContext();
        MethodChannel channel = new MethodChannel(binding.getBinaryMessenger(), CHANNEL);
        this.methodChannel = channel;
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        MethodChannel channel = this.methodChannel;
        if (channel != null) {
            channel.setMethodCallHandler(null);
        }
        // Only the channel reference is dropped; the stored context is kept after detaching.
        this.methodChannel = null;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        String method = call.method;
        if (method != null) {
            // Matches on the string hash first and then confirms with equals, so a name that only
            // shares a hash falls through to notImplemented.
            int hashCode = method.hashCode();
            if (hashCode != -838846263) {
                if (hashCode != 3540994) {
                    if (hashCode == 109757538 && method.equals("start")) {
                        String deviceName = call.argument("deviceName");
                        if (deviceName == null) {
                            // Missing text arguments get fixed default labels, so the service is
                            // never handed a null name or title.
                            deviceName = "投屏设备";
                        }
                        String videoTitle = call.argument("videoTitle");
                        if (videoTitle == null) {
                            videoTitle = "视频";
                        }
                        Boolean isDirectArg = call.argument("isDirect");
                        // An absent or null isDirect counts as false; unboxing the Boolean
                        // directly would throw on null.
                        boolean isDirect = isDirectArg != null && isDirectArg;
                        try {
                            CastForegroundService.Companion.start(this.context, deviceName, videoTitle, isDirect);
                            result.success(null);
                        } catch (Exception e) {
                            Log.e(TAG, "Failed to start foreground service", e);
                            // Failures are logged and reported to Dart as SERVICE_ERROR with the
                            // exception message instead of escaping the handler.
                            result.error("SERVICE_ERROR", "启动前台服务失败: " + e.getMessage(), null);
                        }
                        // Returning here keeps a handled call from also reaching notImplemented
                        // below.
                        return;
                    }
                } else if (method.equals("stop")) {
                    try {
                        CastForegroundService.Companion.stop(this.context);
                        result.success(null);
                    } catch (Exception e) {
                        Log.e(TAG, "Failed to stop foreground service", e);
                        result.error("SERVICE_ERROR", "停止前台服务失败: " + e.getMessage(), null);
                    }
                    return;
                }
            } else if (method.equals("update")) {
                String deviceName = call.argument("deviceName");
                if (deviceName == null) {
                    deviceName = "投屏设备";
                }
                String videoTitle = call.argument("videoTitle");
                if (videoTitle == null) {
                    videoTitle = "视频";
                }
                Boolean isDirectArg = call.argument("isDirect");
                boolean isDirect = isDirectArg != null && isDirectArg;
                try {
                    CastForegroundService.Companion.update(this.context, deviceName, videoTitle, isDirect);
                    result.success(null);
                } catch (Exception e) {
                    Log.e(TAG, "Failed to update foreground service", e);
                    result.error("SERVICE_ERROR", "更新前台服务失败: " + e.getMessage(), null);
                }
                return;
            }
        }
        // Reached for a null method name or for any name other than start, stop or update.
        result.notImplemented();
    }
}
