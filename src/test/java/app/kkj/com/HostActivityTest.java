/*
 * Checks what MainActivity sets up at start: an edge-to-edge window, the registered plugins, the
 * orientation channel, the cutout-info channel's map and its NO_ACTIVITY reply after detach, and
 * InsetsValue's equality and conversion to platform Insets. Each test gets its own activity built
 * by the field initializer.
 */
package app.kkj.com;

import static app.kkj.com.AppTestSupport.dart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.graphics.Insets;
import android.view.Window;
import android.view.WindowManager;

import app.compat.insets.InsetsValue;
import app.cutout.DisplayCutoutPlugin;
import app.kkj.com.ads.YinliAdPlugin;
import app.kkj.com.cast.ForegroundServicePlugin;
import app.kkj.com.player.ExoPlayerPlugin;
import app.kkj.com.player.PiPPlugin;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.PluginRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HostActivityTest {
    /**
     * JUnit makes a new instance per test, so each test gets a newly launched activity.
     */
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    private final DartExecutor dart = dart(activity);

    @Test
    public void startMakesEdgeToEdgeWindowAndRegistersPlugins() {
        Window window = activity.getWindow();
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES, window.getAttributes().layoutInDisplayCutoutMode);
        // Colour 0 is fully transparent, so the content shows under the bars.
        assertEquals(0, window.getStatusBarColor());
        assertEquals(0, window.getNavigationBarColor());
        assertFalse(window.isStatusBarContrastEnforced());
        assertFalse(window.isNavigationBarContrastEnforced());
        assertFalse(window.getDecorView().getFitsSystemWindows());
        PluginRegistry plugins = activity.getFlutterEngine().getPlugins();
        assertTrue(plugins.has(DisplayCutoutPlugin.class));
        assertTrue(plugins.has(ExoPlayerPlugin.class));
        assertTrue(plugins.has(PiPPlugin.class));
        assertTrue(plugins.has(ForegroundServicePlugin.class));
        // With the default platform the app registers YinliAdPlugin.
        assertTrue(plugins.has(YinliAdPlugin.class));
        assertTrue(dart.handledChannels().contains("com.cmsapp/orientation"));
    }

    @Test
    public void orientationChannelSetsRequestedOrientation() {
        // Each row pairs an index into methods with the expected orientation, e.g. {1, PORTRAIT}
        // calls setPortrait.
        int[][] cases = {
                {0, ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE},
                {1, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT},
                {2, ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED},
        };
        String[] methods = {"setLandscape", "setPortrait", "setAuto"};
        for (int[] c : cases) {
            DartExecutor.Reply reply = dart.invoke("com.cmsapp/orientation", methods[c[0]], null);
            // A success reply has an answer with neither notImplemented nor an error code.
            assertTrue(reply.answered && !reply.notImplemented && reply.errorCode == null);
            assertEquals(c[1], activity.getRequestedOrientation());
        }
        assertTrue(dart.invoke("com.cmsapp/orientation", "setUpsideDown", null).notImplemented);
    }

    @Test
    public void cutoutInfoHasOneShapeAndNeedsAnActivity() {
        // The map must have exactly these keys, no more and no fewer.
        Map<?, ?> info = (Map<?, ?>) dart.invoke("com.cmsapp/display_cutout", "getCutoutInfo", null).value;
        assertEquals(new HashSet<>(Arrays.asList("hasCutout", "safeInsetTop", "safeInsetBottom", "safeInsetLeft",
                "safeInsetRight", "boundingRects", "screenWidth", "screenHeight", "density")), info.keySet());
        // The test display reports no cutout, so there are no bounding rects.
        assertEquals(Boolean.FALSE, info.get("hasCutout"));
        assertTrue(((List<?>) info.get("boundingRects")).isEmpty());
        float density = activity.getResources().getDisplayMetrics().density;
        // screenWidth is in dp: pixels divided by density, e.g. 1080 px at density 2.75 gives
        // about 392.7.
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels / density, (Double) info.get("screenWidth"), 0.01);
        assertTrue(dart.invoke("com.cmsapp/display_cutout", "getNotch", null).notImplemented);

        // Detaching clears the plugin's activity, so the call replies NO_ACTIVITY.
        activity.getFlutterEngine().getPlugins().detachFromActivity();
        assertEquals("NO_ACTIVITY", dart.invoke("com.cmsapp/display_cutout", "getCutoutInfo", null).errorCode);
    }

    @Test
    public void insetsValueRoundTripsAndComparesByEdges() {
        // Four zero edges return the shared EMPTY instance itself.
        assertSame(InsetsValue.EMPTY, InsetsValue.of(0, 0, 0, 0));
        InsetsValue value = InsetsValue.of(1, 2, 3, 4);
        // Equality and hash code follow the four edges, so order matters: 4,3,2,1 differs from
        // 1,2,3,4.
        assertEquals(new InsetsValue(1, 2, 3, 4), value);
        assertEquals(new InsetsValue(1, 2, 3, 4).hashCode(), value.hashCode());
        assertNotEquals(InsetsValue.of(4, 3, 2, 1), value);
        // Converting to platform Insets and back gives an equal value.
        Insets platform = value.toPlatform();
        assertEquals(Insets.of(1, 2, 3, 4), platform);
        assertEquals(value, InsetsValue.fromPlatform(platform));
    }
}
