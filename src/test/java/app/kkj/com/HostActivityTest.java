package app.kkj.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.view.WindowManager;

import app.cutout.DisplayCutoutPlugin;
import app.kkj.com.cast.ForegroundServicePlugin;
import app.kkj.com.player.ExoPlayerPlugin;
import app.kkj.com.player.PiPPlugin;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.PluginRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HostActivityTest {
    @Test
    public void activityStartMakesEdgeToEdgeWindowAndRegistersPlugins() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES, attrs.layoutInDisplayCutoutMode);
        assertEquals(0, activity.getWindow().getStatusBarColor());
        assertFalse(activity.getWindow().isStatusBarContrastEnforced());
        PluginRegistry plugins = activity.getFlutterEngine().getPlugins();
        assertTrue(plugins.has(DisplayCutoutPlugin.class));
        assertTrue(plugins.has(ExoPlayerPlugin.class));
        assertTrue(plugins.has(PiPPlugin.class));
        assertTrue(plugins.has(ForegroundServicePlugin.class));
        DartExecutor dart = activity.getFlutterEngine().getDartExecutor();
        assertTrue(dart.handledChannels().contains("com.cmsapp/orientation"));
        dart.invoke("com.cmsapp/orientation", "setLandscape", null);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        Map<?, ?> cutout = (Map<?, ?>) dart.invoke("com.cmsapp/display_cutout", "getCutoutInfo", null).value;
        assertNotNull(cutout);
        System.out.println(cutout);
    }
}
