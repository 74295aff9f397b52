/*
 * Flutter host activity. configureFlutterEngine registers native plugins and an orientation
 * channel. onCreate draws the window edge to edge behind transparent system bars and starts the
 * splash ad on a fresh launch. Three lifecycle callbacks forward pause, leave-hint and
 * picture-in-picture changes to the PiPPlugin singleton when one exists.
 */
package app.kkj.com;

import handlers.OrientationCallHandler;

import layout.LayoutParamsHelper;

import androidx.core.view.WindowCompat;

import splash.SplashAdListener;

import systembars.SystemBarsHelper;

import app.cutout.DisplayCutoutPlugin;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;

import app.kkj.com.ads.AdPluginRegistrar;
import app.kkj.com.ads.SplashAdManager;
import app.kkj.com.cast.ForegroundServicePlugin;
import app.kkj.com.player.ExoPlayerPlugin;
import app.kkj.com.player.PiPPlugin;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;

public final class MainActivity extends FlutterActivity {
    public static final int defaultMode = 0b000;
    @Override
    public final void configureFlutterEngine(FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        // Adding a plugin to the engine's registry attaches it to this engine, so its channels are
        // ready once this method returns.
        flutterEngine.getPlugins().add(new DisplayCutoutPlugin());
        flutterEngine.getPlugins().add(new ExoPlayerPlugin());
        flutterEngine.getPlugins().add(new PiPPlugin());
        flutterEngine.getPlugins().add(new ForegroundServicePlugin());
        // 注册广告平台插件
        AdPluginRegistrar.INSTANCE.register(flutterEngine);
        // Dart code must use this exact channel name to reach the handler.
        MethodChannel orientationChannel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "com.cmsapp/orientation");
        orientationChannel.setMethodCallHandler(new OrientationCallHandler(16, this));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passing false lets content lay out under the status and navigation bars, which is why
        // both bars are made transparent next; the Flutter UI then has to respect the insets
        // itself.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().setNavigationBarColor(Color.TRANSPARENT);

        // Android 10+ (API 29+) 调整系统栏对比度
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            SystemBarsHelper.disableStatusBarContrast(getWindow());
            SystemBarsHelper.disableNavigationBarContrast(getWindow());
        }

        // Android 9+ (API 28+) 调整窗口布局参数
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            LayoutParamsHelper.applyCutoutMode(getWindow().getAttributes());
        }

        // 首次创建时启动开屏广告
        if (savedInstanceState == null) {
            new SplashAdManager(this, new SplashAdListener(this)).showSplashAd();
        }
    }

    // ========== PiP 生命周期 ==========

    @Override
    public final void onPause() {
        super.onPause();
        // 通知 PiPPlugin：Activity 暂停
        PiPPlugin instance = PiPPlugin.Companion.getInstance();
        if (instance != null) {
            instance.onActivityPaused();
        }
    }

    @Override
    public final void onUserLeaveHint() {
        // Android calls this when the user leaves by Home or Recents, the usual point to enter
        // picture-in-picture.
        super.onUserLeaveHint();
        // 用户离开 Activity 时通知 PiPPlugin
        PiPPlugin instance = PiPPlugin.Companion.getInstance();
        if (instance != null) {
            instance.onUserLeaveHint();
        }
    }

    @Override
    public final void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
        // The superclass runs first, so the framework has applied the new mode before the plugin
        // hears of it.
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);
        // 通知 PiPPlugin：PiP 模式变更
        PiPPlugin instance = PiPPlugin.Companion.getInstance();
        if (instance != null) {
            instance.onPictureInPictureModeChanged(isInPictureInPictureMode);
        }
    }
}
