/*
 * Shows a full-screen splash layer over the activity content while an optional third-party splash
 * ad loads, then removes it and calls back. showSplashAd reads a bundled ad config, creates the
 * container at once, and either schedules a plain finish or picks a loader and starts an 8-second
 * timeout. The ad settings come from a preferences cache or, on a miss, from a background HTTP
 * fetch whose result is posted back to the main-thread handler. Timeout, ad callbacks,
 * scheduleFinish and destroy share hasFinished, so only the first of them removes the container.
 * Window bar settings are changed on entry and restored on removal.
 */
package app.kkj.com.ads

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import android.view.ViewGroup
import android.view.WindowInsetsController
import android.view.WindowManager
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout

import androidx.core.view.WindowCompat

import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors

import org.json.JSONObject

/**
 * onAdFinish runs on the main thread once the container has been removed, either straight away or
 * after the slide-out animation ends; destroy removes the container without calling it.
 */
class SplashAdManager(
    private val activity: Activity,
    private val onAdFinish: () -> Unit
) {
    companion object {
        private const val TAG = "SplashAdManager"
        /**
         * Milliseconds before timeoutRunnable forces removal; it covers both the remote config
         * fetch and the ad load, and is posted only on the path where a loader was found.
         */
        private const val MAX_WAIT_TIME = 8000L
        /**
         * Minimum time the plain splash stays up, in milliseconds; used only by scheduleFinish,
         * not when an ad closes or fails.
         */
        private const val MIN_SPLASH_TIME = 1500L
    }

    private val handler = Handler(Looper.getMainLooper())
    private var adContainer: FrameLayout? = null
    /**
     * Every removal path sets this first and checks it, and all of them run on the main thread, so
     * the container is removed at most once.
     */
    private var hasFinished = false
    /**
     * Base for the minimum-splash calculation; 0 means no container was created, and
     * scheduleFinish then does nothing.
     */
    private var containerCreatedAt = 0L
    private var loader: SplashAdLoader? = null

    private val timeoutRunnable = Runnable {
        Log.w(TAG, "Ad load timeout, force dismiss")
        // A shown ad cancels it, and a close or error callback that finishes first sets hasFinished,
        // so this runs only when the ad never reported back. Later callbacks stop at finishAd's guard.
        if (hasFinished) return@Runnable
        hasFinished = true
        removeContainer()
    }

    /**
     * Background falls back in order: the "splash" drawable, then "launch_background", then black;
     * any exception during lookup also gives black.
     */
    private fun createAdContainer() {
        containerCreatedAt = SystemClock.elapsedRealtime()
        setFullScreen()
        val sbHeight = getStatusBarHeight()
        val nbHeight = getNavigationBarHeight()
        adContainer = FrameLayout(activity).apply {
            try {
                val splashId = activity.resources.getIdentifier("splash", "drawable", activity.packageName)
                if (splashId == 0) {
                    val launchBackgroundId = activity.resources.getIdentifier("launch_background", "drawable", activity.packageName)
                    if (launchBackgroundId != 0) setBackgroundResource(launchBackgroundId) else setBackgroundColor(Color.BLACK)
                } else {
                    setBackgroundResource(splashId)
                }
            } catch (_: Throwable) {
                setBackgroundColor(Color.BLACK)
            }
            fitsSystemWindows = false
        }
        // Negative margins pull the container under the system bars by their heights, e.g. a 63 px
        // status bar gives topMargin -63, so the splash covers the full screen.
        val params = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT
        ).apply {
            topMargin = -sbHeight
            bottomMargin = -nbHeight
        }
        // Added to the content view and brought to the front so it sits above views already placed
        // there.
        val decor = activity.findViewById<ViewGroup>(android.R.id.content)
        decor.addView(adContainer, params)
        adContainer?.bringToFront()
    }

    private fun setFullScreen() {
        val window = activity.window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT
        window.navigationBarColor = Color.TRANSPARENT
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            window.attributes.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.setDecorFitsSystemWindows(false)
        } else {
            @Suppress("DEPRECATION")
            window.decorView.systemUiVisibility = (
                android.view.View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                android.view.View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                android.view.View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            )
        }
    }

    /**
     * The container is created before any skip check, so even the skip paths show the splash
     * background for at least MIN_SPLASH_TIME. Checks run in order: platform "none" (also the
     * result when the asset cannot be read), VIP, splashEnabled, then a loader for the platform.
     */
    fun showSplashAd() {
        val adConfig = readAdConfig()
        val platform = adConfig.optString("platform", "none")
        createAdContainer()
        if (platform == "none") { scheduleFinish(); return }
        if (isVipUser()) { scheduleFinish(); return }
        val splashEnabled = adConfig.optBoolean("splashEnabled", true)
        if (!splashEnabled) { scheduleFinish(); return }
        loader = getLoaderForPlatform(platform)
        if (loader == null) { Log.w(TAG, "No loader for platform: $platform"); scheduleFinish(); return }
        // Posted before loading starts so a stalled fetch or a loader that never calls back still
        // ends the splash.
        handler.postDelayed(timeoutRunnable, MAX_WAIT_TIME)
        loadAdConfig(platform)
    }

    /**
     * The flag is stored as a string; a missing key, any value other than "true", or an exception
     * all count as not VIP.
     */
    private fun isVipUser(): Boolean {
        return try {
            val prefs = activity.getSharedPreferences("FlutterSharedPreferences", Activity.MODE_PRIVATE)
            prefs.getString("flutter.is_vip", "false") == "true"
        } catch (_: Throwable) { false }
    }

    /**
     * A cached config wins, so the network is contacted only when no cache exists; this method
     * itself never refreshes an existing cache.
     */
    private fun loadAdConfig(platform: String) {
        val cached = getCachedAdConfig()
        if (cached != null) {
            loadAdWithConfig(cached)
        } else {
            val backendUrl = readBackendUrl()
            if (backendUrl != null && backendUrl.isNotEmpty()) {
                // A fresh single-thread executor per fetch; shutdown right after execute lets the
                // queued task finish and the thread exit.
                val executor = Executors.newSingleThreadExecutor()
                executor.execute { fetchRemoteConfig(backendUrl, platform) }
                executor.shutdown()
            } else { Log.w(TAG, "Backend URL empty"); finishAd() }
        }
    }

    /**
     * Runs on the main thread. If destroy or a finish has already cleared adContainer, finishAd is
     * called and returns at its guard.
     */
    private fun loadAdWithConfig(config: String) {
        val container = adContainer ?: run { finishAd(); return }
        val ldr = loader ?: run { finishAd(); return }
        try {
            val json = JSONObject(config)
            if (!json.optBoolean("splashEnabled", true)) { finishAd(); return }
            // The null fallback plus isNullOrEmpty treats both a missing key and an empty string
            // as incomplete.
            val appId = json.optString("appId", null)
            val slotId = json.optString("splashSlotId", null)
            if (appId.isNullOrEmpty() || slotId.isNullOrEmpty()) { Log.w(TAG, "Config incomplete"); finishAd(); return }
            // Three callbacks in order: shown only cancels the timeout so the ad can stay up,
            // while closed and error both end the splash through finishAd.
            ldr.loadAndShow(
                activity, container,
                appId, slotId,
                { handler.removeCallbacks(timeoutRunnable) },
                { finishAd() },
                { code: Int, msg: String ->
                    Log.e(TAG, "Ad error: $code - $msg")
                    finishAd()
                }
            )
        } catch (e: Throwable) { Log.e(TAG, "Load error: ${e.message}", e); finishAd() }
    }

    /**
     * Example: container created at 1000 ms and called at 1300 ms gives remaining 1200, so removal
     * is posted; called at 2700 ms gives -200, so removal is immediate. The delayed removal
     * rechecks hasFinished in case destroy ran meanwhile.
     */
    private fun scheduleFinish() {
        if (containerCreatedAt > 0) {
            val elapsed = SystemClock.elapsedRealtime() - containerCreatedAt
            val remaining = MIN_SPLASH_TIME - elapsed
            if (remaining > 0) {
                handler.postDelayed({
                    if (!hasFinished) {
                        hasFinished = true
                        removeContainer()
                    }
                }, remaining)
            }
            else { hasFinished = true; removeContainer() }
        }
    }

    /**
     * Also cancels the timeout so it cannot fire after a normal close or error.
     */
    private fun finishAd() { if (hasFinished) return; hasFinished = true; handler.removeCallbacks(timeoutRunnable); removeContainer() }

    /**
     * Restores the bars now and again 500 ms later. A laid-out container (width > 0) slides out to
     * the left over 300 ms before removal; otherwise it is removed at once. In both cases
     * onAdFinish follows the view removal.
     */
    private fun removeContainer() {
        restoreSystemBars()
        handler.postDelayed({ restoreSystemBars() }, 500)
        val container = adContainer
        if (container != null && container.width > 0) {
            container.animate()
                .translationX(-container.width.toFloat())
                .setDuration(300)
                .setInterpolator(AccelerateDecelerateInterpolator())
                .withEndAction {
                    (container.parent as? ViewGroup)?.removeView(container)
                    adContainer = null
                    onAdFinish()
                }
                .start()
        } else {
            (adContainer?.parent as? ViewGroup)?.removeView(adContainer)
            adContainer = null
            onAdFinish()
        }
    }

    /**
     * Keeps edge-to-edge drawing with transparent bars but makes both bars visible again on R and
     * later; failures are only logged.
     */
    private fun restoreSystemBars() {
        try {
            val window = activity.window
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            WindowCompat.setDecorFitsSystemWindows(window, false)
            window.statusBarColor = Color.TRANSPARENT
            window.navigationBarColor = Color.TRANSPARENT
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                window.insetsController?.apply {
                    show(android.view.WindowInsets.Type.statusBars() or android.view.WindowInsets.Type.navigationBars())
                    systemBarsBehavior = WindowInsetsController.BEHAVIOR_DEFAULT
                }
            } else {
                @Suppress("DEPRECATION")
                window.decorView.systemUiVisibility = (
                    android.view.View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    android.view.View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    android.view.View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                )
            }
        } catch (e: Throwable) { Log.e(TAG, "Failed to restore system bars: ${e.message}") }
    }

    /**
     * Reads the platform dimen resource; returns 0 when the identifier is not found, which leaves
     * that margin at 0.
     */
    private fun getStatusBarHeight(): Int {
        val resId = activity.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (resId > 0) activity.resources.getDimensionPixelSize(resId) else 0
    }

    private fun getNavigationBarHeight(): Int {
        val resId = activity.resources.getIdentifier("navigation_bar_height", "dimen", "android")
        return if (resId > 0) activity.resources.getDimensionPixelSize(resId) else 0
    }

    /**
     * Any read or parse failure yields an empty object, which makes showSplashAd treat the
     * platform as "none".
     */
    private fun readAdConfig(): JSONObject {
        return try {
            val assetManager = activity.assets
            val inputStream = assetManager.open("flutter_assets/assets/config/ad_config.json")
            val reader = BufferedReader(InputStreamReader(inputStream))
            val content = reader.readText()
            reader.close()
            inputStream.close()
            JSONObject(content)
        } catch (e: Throwable) { Log.e(TAG, "Read ad config failed: ${e.message}"); JSONObject() }
    }

    /**
     * Returns null when the asset cannot be read or parsed or has no baseUrl; loadAdConfig then
     * finishes at once.
     */
    private fun readBackendUrl(): String? {
        return try {
            val assetManager = activity.assets
            val inputStream = assetManager.open("flutter_assets/assets/config/app_config.json")
            val reader = BufferedReader(InputStreamReader(inputStream))
            val content = reader.readText()
            reader.close()
            inputStream.close()
            JSONObject(content).optString("baseUrl", null)
        } catch (e: Throwable) { Log.e(TAG, "Read backend URL failed: ${e.message}"); null }
    }

    /**
     * Runs on the executor thread and never touches views; every outcome is posted to the main
     * handler. Success needs both HTTP 200 and a body whose "code" is 200 with a "data" object.
     * The 2-second connect and read limits are separate from MAX_WAIT_TIME.
     */
    private fun fetchRemoteConfig(baseUrl: String, platform: String) {
        var conn: HttpURLConnection? = null
        try {
            val url = URL("${baseUrl}/app/ads/config?platform=$platform")
            conn = url.openConnection() as HttpURLConnection
            conn.requestMethod = "GET"
            conn.connectTimeout = 2000
            conn.readTimeout = 2000
            conn.setRequestProperty("Content-Type", "application/json")
            val code = conn.responseCode
            if (code == 200) {
                val body = BufferedReader(InputStreamReader(conn.inputStream)).use { it.readText() }
                val json = JSONObject(body)
                if (json.optInt("code") == 200 && json.has("data")) {
                    val config = json.getJSONObject("data").toString()
                    // Saved before showing so the next launch takes the cached path.
                    saveCachedAdConfig(config)
                    handler.post { loadAdWithConfig(config) }
                } else { Log.w(TAG, "Remote config failed: $code"); handler.post { finishAd() } }
            } else { Log.w(TAG, "Remote config failed: $code"); handler.post { finishAd() } }
        } catch (e: Throwable) { Log.e(TAG, "Remote config error: ${e.message}"); handler.post { finishAd() } }
        finally { conn?.disconnect() }
    }

    private fun getCachedAdConfig(): String? {
        return try {
            activity.getSharedPreferences("FlutterSharedPreferences", Activity.MODE_PRIVATE)
                .getString("flutter.ad_config_cache", null)
        } catch (_: Throwable) { null }
    }

    private fun saveCachedAdConfig(config: String) {
        try {
            activity.getSharedPreferences("FlutterSharedPreferences", Activity.MODE_PRIVATE)
                .edit().putString("flutter.ad_config_cache", config).apply()
        } catch (_: Throwable) { }
    }

    /**
     * Only "yinli" and "youxiao" map to a class; the class is created through its no-argument
     * constructor, and a missing class, constructor failure or a type other than SplashAdLoader
     * all give null.
     */
    private fun getLoaderForPlatform(platform: String): SplashAdLoader? {
        val className = when (platform) {
            "yinli" -> "app.kkj.com.ads.YinliSplashLoader"
            "youxiao" -> "app.kkj.com.ads.YouxiaoSplashLoader"
            else -> null
        } ?: return null
        // Map the loader class onto the package the app was actually built with
        val originalPackageName = "com.cmsapp.movie_app"
        val realPackageName = activity.packageName
        val fullClassName = className.replace(originalPackageName, realPackageName)
        return try {
            val clazz = Class.forName(fullClassName)
            clazz.getDeclaredConstructor().newInstance() as? SplashAdLoader
        } catch (_: Throwable) { Log.w(TAG, "Loader not found: $fullClassName"); null }
    }

    /**
     * Removes the container without calling onAdFinish and without restoring the system bars.
     * Pending callbacks then stop at hasFinished, and a running slide-out ends without its action.
     */
    fun destroy() {
        hasFinished = true
        handler.removeCallbacks(timeoutRunnable)
        adContainer?.let { it.animate().cancel(); (it.parent as? ViewGroup)?.removeView(it) }
        adContainer = null
    }
}
