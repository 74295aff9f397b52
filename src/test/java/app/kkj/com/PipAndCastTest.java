/*
 * Tests the PiP channel and the cast foreground service through the Dart executor. An Activity
 * shadow records the params of the last enterPictureInPictureMode call so the aspect ratio can be
 * read back, and the activity controller is kept so a test can trigger user leaving. The cast
 * tests take the start intent the channel call produced, drive CastForegroundService with it
 * through a ServiceController, and read the foreground notification and the notification manager.
 */
package app.kkj.com;

import static app.kkj.com.AppTestSupport.dart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PictureInPictureParams;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Rational;

import app.kkj.com.cast.CastForegroundService;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PipAndCastTest.PipParamsShadow.class)
public class PipAndCastTest {
    private static final String PIP = "com.cmsapp/pip";
    private static final String CAST = "com.cmsapp/foreground_service";

    /** Keeps the params that the activity entered picture-in-picture with. */
    @Implements(Activity.class)
    public static class PipParamsShadow extends ShadowActivity {
        /**
         * Static so the test can read it directly; each PiP entry overwrites it.
         */
        static PictureInPictureParams lastParams;

        @Implementation
        @Override
        protected boolean enterPictureInPictureMode(PictureInPictureParams params) {
            lastParams = params;
            // Calling super keeps the default behaviour, so isInPictureInPictureMode turns true.
            return super.enterPictureInPictureMode(params);
        }
    }

    /**
     * The controller is kept so a test can call userLeaving on the same activity.
     */
    private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    private final MainActivity activity = controller.get();
    private final DartExecutor dart = dart(activity);

    private static Map<String, Object> args(Object... keyValues) {
        Map<String, Object> map = new HashMap<>();
        // Arguments come in key/value pairs; an odd count throws, and keys must be Strings.
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    @Test
    public void enterPipUsesTheGivenAspectRatio() {
        DartExecutor.Reply reply = dart.invoke(PIP, "enterPip", args("width", 16, "height", 9));
        assertEquals(Boolean.TRUE, reply.value);
        assertTrue(activity.isInPictureInPictureMode());
        assertEquals(new Rational(16, 9), PipParamsShadow.lastParams.getAspectRatio());

        assertEquals(Boolean.TRUE, dart.invoke(PIP, "enterPip", null).value);
        // A call without arguments builds params with no ratio, and the shadow now holds those
        // newer params.
        assertNull(PipParamsShadow.lastParams.getAspectRatio());
        // An unknown method name is not implemented.
        assertTrue(dart.invoke(PIP, "exitPip", null).notImplemented);

        activity.getFlutterEngine().getPlugins().detachFromActivity();
        // Once detached, the plugin has no activity and replies NO_ACTIVITY.
        assertEquals("NO_ACTIVITY", dart.invoke(PIP, "enterPip", null).errorCode);
    }

    @Test
    public void userLeavingEntersPipOnlyWhenAutoEnterIsOn() {
        // Auto-enter starts off, so leaving does not enter PiP.
        controller.userLeaving();
        assertFalse(activity.isInPictureInPictureMode());
        dart.invoke(PIP, "setAutoEnterEnabled", args("enabled", true));
        // After Dart enables it, the same user-leave hook enters PiP.
        controller.userLeaving();
        assertTrue(activity.isInPictureInPictureMode());
    }

    @Test
    public void pipModeChangeReachesDart() {
        // The activity's callback is invoked directly; sentTo returns the calls it pushed to Dart
        // on that channel.
        activity.onPictureInPictureModeChanged(true, new Configuration());
        List<MethodCall> sent = dart.sentTo(PIP);
        assertEquals("onPipModeChanged", sent.get(0).method);
        assertEquals(Boolean.TRUE, sent.get(0).arguments);
    }

    private static Notification castNotification() {
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // The newest notification is last; with none left, this returns null.
        List<Notification> all = shadowOf(manager).getAllNotifications();
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    private static String text(Notification n, String key) {
        // A missing extra becomes the string "null", so the checks below fail instead of throwing.
        return String.valueOf(n.extras.getCharSequence(key));
    }

    @Test
    public void castServiceStartsUpdatesAndStopsItsNotification() {
        Context app = RuntimeEnvironment.getApplication();
        // The start call replies null. Robolectric does not run started services itself, so the
        // test takes the recorded intent and runs the service.
        assertNull(dart.invoke(CAST, "start", args("deviceName", "客厅电视", "videoTitle", "第一集", "isDirect", true)).value);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(CastForegroundService.class.getName(), started.getComponent().getClassName());
        // create and then startCommand with flags 0 and start id 1 run onStartCommand, which posts
        // the foreground notification.
        ServiceController<CastForegroundService> service = Robolectric.buildService(CastForegroundService.class, started).create().startCommand(0, 1);
        Notification shown = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("第一集", text(shown, Notification.EXTRA_TITLE));
        assertTrue(text(shown, Notification.EXTRA_TEXT).contains("客厅电视"));
        assertTrue((shown.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        dart.invoke(CAST, "update", args("deviceName", "卧室投影", "videoTitle", "第二集"));
        // The next intent goes to the same service instance with start id 2; the shared
        // notification id keeps the count at one.
        service.withIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).startCommand(0, 2);
        assertEquals(1, shadowOf(app.getSystemService(NotificationManager.class)).size());
        assertEquals("第二集", text(castNotification(), Notification.EXTRA_TITLE));
        assertTrue(text(castNotification(), Notification.EXTRA_TEXT).contains("卧室投影"));

        dart.invoke(CAST, "stop", null);
        // stop only records the stop request; the test destroys the service itself to run
        // onDestroy.
        assertEquals(CastForegroundService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        // onDestroy removed the notification, so the manager holds none.
        assertTrue(shadowOf(service.get()).isForegroundStopped());
        assertNull(castNotification());
        // An unknown cast method is not implemented.
        assertTrue(dart.invoke(CAST, "pause", null).notImplemented);
    }

    @Test
    public void castStartWithoutArgumentsShowsDefaultLabels() {
        // onStartCommand falls back to empty strings when an extra is missing, so the labels
        // asserted below must arrive in the intent's extras.
        dart.invoke(CAST, "start", null);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        CastForegroundService service = Robolectric.buildService(CastForegroundService.class, started).create().startCommand(0, 1).get();
        Notification shown = shadowOf(service).getLastForegroundNotification();
        assertEquals("视频", text(shown, Notification.EXTRA_TITLE));
        assertTrue(text(shown, Notification.EXTRA_TEXT).contains("投屏设备"));
    }
}
