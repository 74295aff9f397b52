/*
 * Runs once per process, before any activity. The only state it leaves behind is the public static
 * platform field. Failures while reading the asset or the cache, or while calling the SDK, are
 * caught and end in a default or an early return rather than a crash.
 */
package app.kkj.com;

import kotlin.io.TextStreamsKt;

import android.app.Application;
import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONObject;

/**
 * Application 入口。
 *
 * <p>启动时：
 * <ol>
 *   <li>读取 assets 里 ad_config.json 的 platform 字段；</li>
 *   <li>若 platform 不是 none，初始化广告 SDK：
 *     <ol>
 *       <li>先尝试读 SharedPreferences 中的 flutter.ad_config_cache；</li>
 *       <li>若未读到，再回落读 assets 里的 ad_config.json；</li>
 *       <li>用读到的 appId 通过反射调 SDK init()。</li>
 *     </ol>
 *   </li>
 * </ol>
 *
 * <p>注：appId 为空时跳过 SDK 初始化；初始化过程中的异常会被忽略。
 */
public final class App extends Application {

    /** 当前广告平台：none / yinli / youxiao。 */
    public static String platform = "none";

    @Override
    public final void onCreate() {
        super.onCreate();
        // 1) 先读平台（none 时跳过广告 SDK 初始化）
        JSONObject config;
        try {
            // Flutter packs app assets under flutter_assets inside the APK assets, and the same
            // file is read again in step 2.2.
            InputStream is = getAssets().open("flutter_assets/assets/config/ad_config.json");
            BufferedReader r = new BufferedReader(new InputStreamReader(is));
            String text = TextStreamsKt.readText(r);
            // If readText throws, both close calls are skipped and the catch swaps in an empty
            // object.
            r.close();
            is.close();
            config = new JSONObject(text);
        } catch (Throwable ignored) {
            // 读取失败时使用空配置
            config = new JSONObject();
        }
        // After a failed read the object is empty, so this yields none; a missing or broken asset
        // therefore turns ads off, and so does an asset without a platform key.
        platform = config.optString("platform", "none");

        if (platform.equals("none")) return;  // 无广告，跳过SDK初始化

        // 2) 动态初始化 SDK：优先读 SharedPreferences；其次回落读 assets 里的 ad_config.json
        String appId = null;

        // 2.1 读 SharedPreferences 中的 flutter.ad_config_cache
        try {
            // The file name and the flutter. key prefix match what the Flutter shared_preferences
            // plugin uses on Android, so this reads a value written from Dart.
            android.content.SharedPreferences prefs = getSharedPreferences("FlutterSharedPreferences", MODE_PRIVATE);
            String cacheJson = prefs.getString("flutter.ad_config_cache", null);
            if (cacheJson != null) {
                JSONObject c = new JSONObject(cacheJson);
                // A cache without appId leaves null and falls through to the asset; a cache that
                // is not valid JSON throws and is reset to null by the catch.
                appId = c.optString("appId", null);
            }
        } catch (Throwable ignored) {
            appId = null;
        }

        // 2.2 上面没拿到时，回落读 assets
        if (appId == null) {
            try {
                InputStream is = getAssets().open("flutter_assets/assets/config/ad_config.json");
                BufferedReader r = new BufferedReader(new InputStreamReader(is));
                String text = TextStreamsKt.readText(r);
                r.close();
                is.close();
                JSONObject assetsCfg = new JSONObject(text);
                appId = assetsCfg.optString("appId", null);
            } catch (Throwable ignored) {
                appId = null;
            }
        }

        // A cached appId of "" is not null, so it skips the asset fallback and stops here with no
        // SDK started.
        if (appId == null || appId.length() == 0) return;

        // 3) 反射调 SDK init；SDK 类不存在时抛出的异常会被忽略
        try {
            // Looking classes up by name means neither SDK is needed at compile time; a missing
            // class or method signature throws into the catch below. A platform other than yinli
            // or youxiao matches neither branch and does nothing.
            if (platform.equals("yinli")) {
                Class<?> ad = Class.forName("com.yinli.sspad.sdk.YLAdSdk");
                java.lang.reflect.Method init = ad.getMethod("init", Context.class, String.class, boolean.class);
                // The null receiver works only for a static init; an instance method would make
                // invoke throw, which the catch absorbs.
                init.invoke(null, getApplicationContext(), appId, false);
            } else if (platform.equals("youxiao")) {
                Class<?> ssp = Class.forName("com.youxiao.ssp.core.SSPSdk");
                java.lang.reflect.Method init = ssp.getMethod("init", Context.class, String.class, String.class, boolean.class);
                init.invoke(null, getApplicationContext(), appId, "ch_official", false);
            }
        } catch (Throwable ignored) {
            // 运行期异常不中断启动
        }
    }
}
