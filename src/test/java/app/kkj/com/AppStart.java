/*
 * Launches the app under Robolectric and prints what it set up: the application class, ad platform
 * and SDK app id, then every attached plugin and every handled channel. It waits until the splash
 * either ends by itself or shows its placeholder ad, taps the ad if there is one, waits for the
 * splash to end, and prints the log lines of the splash manager and listener tags.
 */
package app.kkj.com;

import static app.kkj.com.AppTestSupport.idleUntil;
import static app.kkj.com.AppTestSupport.placeholderAd;
import static app.kkj.com.AppTestSupport.splashContainer;

import android.widget.TextView;

import com.yinli.sspad.sdk.YLAdSdk;
import com.youxiao.ssp.core.SSPSdk;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the program as Android would, under Robolectric with the shipped manifest and assets, and
 * prints what it did. Not part of the test suite: run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() {
        // Prints YLAdSdk's app id when set, otherwise SSPSdk's.
        System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName()
                + ", ad platform " + App.platform + ", SDK app id " + (YLAdSdk.getAppId() != null ? YLAdSdk.getAppId() : SSPSdk.getAppId()));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (FlutterPlugin plugin : activity.getFlutterEngine().getPlugins().all()) {
            System.out.println("Plugin attached: " + plugin.getClass().getName());
        }
        for (String channel : AppTestSupport.dart(activity).handledChannels()) {
            System.out.println("Channel handled: " + channel);
        }
        // Stops waiting as soon as the splash has ended or its ad has appeared; a timeout just
        // moves on, since the result is ignored.
        idleUntil(() -> splashContainer(activity) == null || placeholderAd(splashContainer(activity)) != null, 10_000);
        TextView ad = placeholderAd(splashContainer(activity));
        // Null when the splash ended without showing an ad, so there is nothing to tap.
        if (ad != null) {
            System.out.println("Splash ad shown: " + ad.getText() + " (tapping it)");
            ad.performClick();
        }
        // Waits up to 10 s for the tapped ad to close the splash.
        idleUntil(() -> splashContainer(activity) == null, 10_000);
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SplashAdManager")) {
            System.out.println("SplashAdManager: " + item.msg);
        }
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SplashAdListener")) {
            System.out.println(item.msg);
        }
    }
}
