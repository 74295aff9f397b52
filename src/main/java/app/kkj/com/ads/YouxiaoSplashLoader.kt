/*
 * Adapts the SSPSdk splash callback to the SplashAdLoader callbacks: showSplash draws into the
 * given container for slotId, and each show, close and fail event is forwarded one-to-one.
 */
package app.kkj.com.ads

import android.app.Activity
import android.view.ViewGroup
import com.youxiao.ssp.core.SSPSdk

/** 优效开屏广告：SDK 由 App 启动时初始化。 */
class YouxiaoSplashLoader : SplashAdLoader {
    override fun loadAndShow(
        activity: Activity, container: ViewGroup, appId: String, slotId: String,
        onShown: () -> Unit, onClosed: () -> Unit, onError: (Int, String) -> Unit
    ) {
        SSPSdk.showSplash(activity, container, slotId, object : SSPSdk.SplashCallback {
            override fun onShow() = onShown()
            override fun onClose() = onClosed()
            override fun onFail(code: Int, message: String) = onError(code, message)
        })
    }
}
