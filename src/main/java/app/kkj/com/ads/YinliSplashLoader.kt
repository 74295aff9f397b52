/*
 * Adapts the YLAdSdk splash listener to the SplashAdLoader callbacks: loadSplash draws into the
 * given container for slotId, and each show, close and error event is forwarded one-to-one.
 */
package app.kkj.com.ads

import android.app.Activity
import android.view.ViewGroup
import com.yinli.sspad.sdk.YLAdSdk

/** 银力开屏广告：SDK 由 App 启动时初始化。 */
class YinliSplashLoader : SplashAdLoader {
    override fun loadAndShow(
        activity: Activity, container: ViewGroup, appId: String, slotId: String,
        onShown: () -> Unit, onClosed: () -> Unit, onError: (Int, String) -> Unit
    ) {
        YLAdSdk.loadSplash(activity, container, slotId, object : YLAdSdk.SplashListener {
            override fun onAdShow() = onShown()
            override fun onAdClose() = onClosed()
            override fun onAdError(code: Int, message: String) = onError(code, message)
        })
    }
}
