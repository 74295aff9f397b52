/*
 * Tests the splash ad flow end to end under Robolectric: the SDK app id chosen at app start, a
 * cached or remote ad config stored in the Flutter shared-preferences file, the placeholder ad a
 * tap dismisses, VIP and disabled-splash cases, loader errors, and the showSplash channel for each
 * platform. Remote config comes from an AdConfigServer started on the port of the app's configured
 * baseUrl and stopped after each test. Waits use AppTestSupport, which steps the main looper while
 * background threads run.
 */
package app.kkj.com;

import static app.kkj.com.AppTestSupport.dart;
import static app.kkj.com.AppTestSupport.idleFor;
import static app.kkj.com.AppTestSupport.idleUntil;
import static app.kkj.com.AppTestSupport.placeholderAd;
import static app.kkj.com.AppTestSupport.splashContainer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

import app.kkj.com.ads.YinliAdPlugin;
import app.kkj.com.ads.YouxiaoAdPlugin;

import backend.AdConfigServer;

import com.sun.net.httpserver.HttpServer;
import com.yinli.sspad.sdk.YLAdSdk;
import com.youxiao.ssp.core.SSPSdk;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.FlutterPlugin;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * A cached config with the splash enabled, so the ad can load without the network.
     */
    private static final String CACHED = "{\"appId\":\"yl_cached\",\"splashSlotId\":\"slot_cached\",\"splashEnabled\":true}";
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The file name and the "flutter." key prefix are those of the Flutter shared_preferences
     * plugin, so the app reads these as Dart-side settings.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE);
    private HttpServer backend;

    @After
    public void stopBackend() {
        if (backend != null) {
            backend.stop(0);
        }
    }

    private static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private HttpServer startBackend(Path dataDir) throws Exception {
        String config = AppTestSupport.readStream(app.getAssets().open("flutter_assets/assets/config/app_config.json"));
        // The app's asset config names the backend URL; starting the server on that URL's port
        // points the app at it.
        int port = URI.create(new JSONObject(config).getString("baseUrl")).getPort();
        return AdConfigServer.start(port, dataDir);
    }

    @Test
    public void appStartInitialisesTheConfiguredSdk() {
        assertEquals("yinli", App.platform);
        assertEquals("yl_app_1001", YLAdSdk.getAppId());
        prefs.edit().putString("flutter.ad_config_cache", "{\"appId\":\"yl_cached\"}").commit();
        ((App) app).onCreate();
        // A cached appId replaces the configured one when onCreate runs again.
        assertEquals("yl_cached", YLAdSdk.getAppId());
        // Clears the SDK's app id, so the null check below reflects only the next onCreate and not
        // the earlier "yl_cached".
        YLAdSdk.init(app, null, false);
        prefs.edit().putString("flutter.ad_config_cache", "{\"appId\":\"\"}").commit();
        ((App) app).onCreate();
        // An empty cached appId leaves the SDK without an app id.
        assertNull(YLAdSdk.getAppId());
    }

    @Test
    public void cachedConfigShowsThePlaceholderUntilItIsTapped() {
        prefs.edit().putString("flutter.ad_config_cache", CACHED).commit();
        MainActivity activity = launch();
        TextView ad = placeholderAd(splashContainer(activity));
        assertTrue(ad.getText().toString().contains("Yinli"));
        ad.performClick();
        // Tapping the placeholder must remove the splash container within 3 s.
        assertTrue(idleUntil(() -> splashContainer(activity) == null, 3_000));
        assertFalse(ShadowLog.getLogsForTag("SplashAdListener").isEmpty());
    }

    @Test
    public void withoutACacheTheRemoteConfigIsFetchedSavedAndUsed() throws Exception {
        backend = startBackend(Paths.get("stubs/backend/ads"));
        MainActivity activity = launch();
        assertTrue(idleUntil(() -> placeholderAd(splashContainer(activity)) != null, 5_000));
        // The fetched config is saved to the cache, which must contain the slot id the backend
        // served.
        assertTrue(prefs.getString("flutter.ad_config_cache", "").contains("yl_splash_01"));
        placeholderAd(splashContainer(activity)).performClick();
        assertTrue(idleUntil(() -> splashContainer(activity) == null, 3_000));
    }

    @Test
    public void vipSeesNoAdAndTheSplashStaysItsMinimumTime() {
        prefs.edit().putString("flutter.is_vip", "true").commit();
        MainActivity activity = launch();
        // A VIP user gets a splash container with no ad inside.
        assertNull(placeholderAd(splashContainer(activity)));
        idleFor(1_000);
        // Looper time advances in two steps: the splash is still shown at 1 s and gone by 2 s, so
        // its minimum lies above one second and at most two.
        assertNotNull(splashContainer(activity));
        idleFor(1_000);
        assertNull(splashContainer(activity));
    }

    @Test
    public void remoteConfigWithoutASplashEndsIt() throws Exception {
        // Covers a config with the splash turned off and one with no slot at all; each must end
        // the splash once the config is cached.
        for (String data : new String[]{"{\"appId\":\"a\",\"splashSlotId\":\"s\",\"splashEnabled\":false}", "{\"appId\":\"a\"}"}) {
            Path dir = Files.createTempDirectory("ads");
            Files.writeString(dir.resolve("yinli.json"), data);
            backend = startBackend(dir);
            // Prefs are cleared so every pass fetches from the server, not the cache.
            prefs.edit().clear().commit();
            MainActivity activity = launch();
            assertTrue(idleUntil(() -> prefs.contains("flutter.ad_config_cache") && splashContainer(activity) == null, 5_000));
            // Each pass starts a server on the same port, so the old one must stop first.
            backend.stop(0);
            Files.delete(dir.resolve("yinli.json"));
            Files.delete(dir);
        }
    }

    @Test
    public void loaderErrorEndsTheSplash() {
        prefs.edit().putString("flutter.ad_config_cache", CACHED).commit();
        // The SDK is left with no app id, and the cached config must still lead to the splash
        // ending within 2 s.
        YLAdSdk.init(app, null, false);
        MainActivity activity = launch();
        assertTrue(idleUntil(() -> splashContainer(activity) == null, 2_000));
    }

    @Test
    public void shownAdOutlastsTheLoadTimeoutUntilItIsTapped() {
        prefs.edit().putString("flutter.ad_config_cache", CACHED).commit();
        MainActivity activity = launch();
        // Ten seconds of looper time pass; a shown ad must still be there afterwards.
        idleFor(10_000);
        TextView ad = placeholderAd(splashContainer(activity));
        assertNotNull(ad);
        ad.performClick();
        assertTrue(idleUntil(() -> splashContainer(activity) == null, 3_000));
    }

    @Test
    public void platformNoneRegistersNoAdPlugin() {
        // Set before launch, since the test expects neither the ad plugin nor its channel on the
        // engine.
        App.platform = "none";
        MainActivity activity = launch();
        assertFalse(activity.getFlutterEngine().getPlugins().has(YinliAdPlugin.class));
        assertFalse(dart(activity).handledChannels().contains("com.cmsapp/ad"));
    }

    @Test
    public void eachPlatformsAdPluginShowsSplashAndReportsErrors() {
        // Gives SSPSdk an app id so its loader can show an ad in the second pass.
        SSPSdk.init(app, "yx_app_2002", "ch_official", false);
        String[] platforms = {"yinli", "youxiao"};
        Class<?>[] plugins = {YinliAdPlugin.class, YouxiaoAdPlugin.class};
        for (int i = 0; i < platforms.length; i++) {
            App.platform = platforms[i];
            MainActivity activity = launch();
            assertTrue(activity.getFlutterEngine().getPlugins().has((Class<? extends FlutterPlugin>) plugins[i]));
            // The startup splash must finish first, so splashContainer below finds the one
            // showSplash adds.
            assertTrue(idleUntil(() -> splashContainer(activity) == null, 5_000));
            DartExecutor dart = dart(activity);
            Map<String, Object> args = new HashMap<>();
            args.put("appId", "id");
            args.put("slotId", "s1");
            DartExecutor.Reply reply = dart.invoke("com.cmsapp/ad", "showSplash", args);
            // The reply stays open while the ad is on screen; the tap below closes it and
            // completes the reply with true.
            assertFalse(reply.answered);
            placeholderAd(splashContainer(activity)).performClick();
            assertEquals(Boolean.TRUE, reply.value);
            assertNull(splashContainer(activity));

            // With an empty slot id the tests expect the error path, answered at once and with the
            // container already removed.
            args.put("slotId", "");
            DartExecutor.Reply error = dart.invoke("com.cmsapp/ad", "showSplash", args);
            assertEquals("AD_ERROR", error.errorCode);
            assertNotNull(error.errorDetails);
            assertNull(splashContainer(activity));
            activity.getFlutterEngine().getPlugins().detachFromActivity();
            // After detaching from the activity, the same call replies NO_ACTIVITY.
            assertEquals("NO_ACTIVITY", dart.invoke("com.cmsapp/ad", "showSplash", args).errorCode);
        }
    }
}
