/*
 * Serves one Dart call on a method channel by laying a full-screen FrameLayout over the activity's
 * content view and handing it to a loader built by the constructor's factory. The activity is
 * taken from the ActivityAware callbacks and cleared on every detach, so calls made then reply
 * NO_ACTIVITY. The Dart reply is held until the loader reports close or error, so the Dart side
 * waits for the whole ad.
 */
package app.kkj.com.ads

import android.app.Activity
import android.view.ViewGroup
import android.widget.FrameLayout
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * 广告平台插件：Dart 端通过 showSplash 在当前页面之上展示开屏广告。
 * 各平台只提供自己的 SplashAdLoader。
 */
open class SplashAdPlugin(private val createLoader: () -> SplashAdLoader) :
    FlutterPlugin, ActivityAware, MethodChannel.MethodCallHandler {

    companion object {
        /**
         * Dart must use the same channel name; the tests call "com.cmsapp/ad".
         */
        private const val CHANNEL = "com.cmsapp/ad"
    }

    private var channel: MethodChannel? = null
    private var activity: Activity? = null

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(binding.binaryMessenger, CHANNEL).also { it.setMethodCallHandler(this) }
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel?.setMethodCallHandler(null)
        channel = null
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        activity = binding.activity
    }

    /**
     * Until the activity is reattached, showSplash replies NO_ACTIVITY.
     */
    override fun onDetachedFromActivityForConfigChanges() {
        activity = null
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        activity = binding.activity
    }

    override fun onDetachedFromActivity() {
        activity = null
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        if (call.method != "showSplash") {
            result.notImplemented()
            return
        }
        val current = activity ?: run {
            result.error("NO_ACTIVITY", "Activity not available", null)
            return
        }
        // 全屏容器盖在 Flutter 内容之上，广告关闭或出错后移除
        val content = current.findViewById<ViewGroup>(android.R.id.content)
        val container = FrameLayout(current)
        // The container is added as the content view's last child, so it draws above the Flutter
        // view; AppTestSupport.splashContainer finds the splash the same way.
        content.addView(container, FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT
        ))
        // A fresh loader is made for each call, and a missing appId or slotId is passed as an
        // empty string. onShown does nothing, so the reply waits for close or error.
        createLoader().loadAndShow(
            current, container,
            call.argument<String>("appId") ?: "", call.argument<String>("slotId") ?: "",
            { },
            {
                content.removeView(container)
                result.success(true)
            },
            { code: Int, msg: String ->
                content.removeView(container)
                // The SDK's error code goes into the error details, which the tests expect to be
                // non-null.
                result.error("AD_ERROR", msg, code)
            }
        )
    }
}
