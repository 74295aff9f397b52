// Stand-in for the Youxiao SSP ad SDK (ad services are not rebuilt): init keeps the app id, and
// the splash shows a plain placeholder in the container in place of a real ad.
package com.youxiao.ssp.core;

import adsdk.PlaceholderSplash;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

public final class SSPSdk {
    private static String appId;

    private SSPSdk() {
    }

    public static void init(Context context, String appId, String channel, boolean debug) {
        SSPSdk.appId = appId;
    }

    public static String getAppId() {
        return appId;
    }

    public static void showSplash(Activity activity, ViewGroup container, String slotId, SplashCallback callback) {
        if (appId == null) {
            callback.onFail(4001, "SSP not initialized");
        } else if (slotId == null || slotId.isEmpty()) {
            callback.onFail(4002, "Slot id is empty");
        } else {
            PlaceholderSplash.show(activity, container, "Youxiao AD · tap to close", 0xFF1565C0, callback::onShow, callback::onClose);
        }
    }

    public interface SplashCallback {
        void onShow();

        void onClose();

        void onFail(int code, String message);
    }
}
