// Stand-in for the Yinli ad SDK (ad services are not rebuilt): init keeps the app id, and the
// splash shows a plain placeholder in the container in place of a real ad.
package com.yinli.sspad.sdk;

import adsdk.PlaceholderSplash;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

public final class YLAdSdk {
    private static String appId;

    private YLAdSdk() {
    }

    public static void init(Context context, String appId, boolean debug) {
        YLAdSdk.appId = appId;
    }

    public static String getAppId() {
        return appId;
    }

    public static void loadSplash(Activity activity, ViewGroup container, String slotId, SplashListener listener) {
        if (appId == null) {
            listener.onAdError(-1, "SDK not initialized");
        } else if (slotId == null || slotId.isEmpty()) {
            listener.onAdError(-2, "Empty slot id");
        } else {
            PlaceholderSplash.show(activity, container, "Yinli AD · tap to close", 0xFFE65100, listener::onAdShow, listener::onAdClose);
        }
    }

    public interface SplashListener {
        void onAdShow();

        void onAdClose();

        void onAdError(int code, String message);
    }
}
