/*
 * Exposes picture-in-picture on a method channel: enterPip, with an optional aspect ratio, and
 * setAutoEnterEnabled, which stores a flag that starts false. The activity's lifecycle hooks reach
 * this plugin through the static instance, which is set only while it is attached to an engine, so
 * callers must handle null. The activity comes from the ActivityAware callbacks. onUserLeaveHint
 * enters PiP only when the flag is on, onActivityPaused pauses players unless in PiP, and mode
 * changes go back to Dart as onPipModeChanged.
 */
package app.kkj.com.player

import android.app.Activity
import android.util.Rational
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * Picture-in-picture plugin.
 * MainActivity forwards onPause / onUserLeaveHint / onPictureInPictureModeChanged here.
 */
class PiPPlugin : FlutterPlugin, ActivityAware, MethodChannel.MethodCallHandler {

    companion object {
        private const val CHANNEL = "com.cmsapp/pip"

        /** 全局持有的插件实例 */
        var instance: PiPPlugin? = null
            /**
             * The private setter means only engine attach and detach change it.
             */
            private set
    }

    private var channel: MethodChannel? = null
    private var activity: Activity? = null
    /**
     * Stays false until Dart enables it.
     */
    private var autoEnterEnabled = false

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        instance = this
        channel = MethodChannel(binding.binaryMessenger, CHANNEL).also { it.setMethodCallHandler(this) }
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        instance = null
        channel?.setMethodCallHandler(null)
        channel = null
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        activity = binding.activity
    }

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
        when (call.method) {
            "enterPip" -> {
                val current = activity ?: run {
                    result.error("NO_ACTIVITY", "Activity not available", null)
                    return
                }
                // Either argument may be null. With 16 and 9 the ratio is 16/9; without both, no
                // ratio is set.
                enterPip(current, call.argument<Int>("width"), call.argument<Int>("height"))
                result.success(true)
            }
            "setAutoEnterEnabled" -> {
                // A missing or null "enabled" turns auto-enter off.
                autoEnterEnabled = call.argument<Boolean>("enabled") ?: false
                result.success(null)
            }
            else -> result.notImplemented()
        }
    }

    /** Width and height, when both are given, set the PiP window's aspect ratio. */
    private fun enterPip(activity: Activity, width: Int?, height: Int?) {
        val builder = PictureInPictureCompat.createPictureInPictureParamsBuilder()
        // Both values are needed; with only one, the aspect ratio is left unset.
        if (width != null && height != null) {
            builder.setAspectRatio(Rational(width, height))
        }
        PictureInPictureCompat.enterPictureInPictureMode(activity, builder.build())
    }

    /** 用户按 Home 等离开时，开启了自动进入则进入画中画 */
    fun onUserLeaveHint() {
        // With no activity attached there is nothing to put into PiP.
        val current = activity ?: return
        if (autoEnterEnabled) {
            enterPip(current, null, null)
        }
    }

    /** Activity 暂停且不在画中画中时暂停所有播放器 */
    fun onActivityPaused() {
        // A null activity is not true here, so players are paused then too; in PiP they keep
        // playing in the small window.
        if (activity?.isInPictureInPictureMode != true) {
            ExoPlayerPlugin.instance?.pauseAllPlayers()
        }
    }

    fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean) {
        // Does nothing while detached from the engine; the test checks the method name and the
        // Boolean argument.
        channel?.invokeMethod("onPipModeChanged", isInPictureInPictureMode)
    }
}
