/*
 * Drives the ExoPlayer plugin through its method channel the way the Dart side would, on a
 * Robolectric MainActivity, and checks each reply against the ExoPlayer kept by the plugin's
 * singleton. Each test gets a fresh activity and MockWebServer. A player id must be created before
 * other calls can use it, and that player's events come from the event channel named after the id.
 */
package app.kkj.com;

import static app.kkj.com.AppTestSupport.dart;
import static app.kkj.com.AppTestSupport.hasEvent;
import static app.kkj.com.AppTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.media3.common.C;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;

import app.kkj.com.player.ExoPlayerPlugin;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PlayerChannelTest {
    private static final String CHANNEL = "com.cmsapp/exoplayer";

    private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    private final MainActivity activity = controller.get();
    private final DartExecutor dart = dart(activity);
    private final MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        controller.pause().stop().destroy();
        server.shutdown();
    }

    /**
     * Keys and values alternate, so args("playerId", "p", "index", -1) gives {playerId=p,
     * index=-1}. An odd count throws ArrayIndexOutOfBoundsException, a key that is not a String
     * throws ClassCastException, and a repeated key keeps its last value.
     */
    private static Map<String, Object> args(Object... keyValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    /**
     * The Reply comes back as soon as the handler returns, and the tests read value or errorCode
     * at once. They therefore rely on handlers answering synchronously, and waits on playback go
     * through idleUntil instead.
     */
    private DartExecutor.Reply call(String method, Object... keyValues) {
        return dart.invoke(CHANNEL, method, args(keyValues));
    }

    /**
     * Goes around the channel to the plugin's singleton so that the asserts see the ExoPlayer
     * itself; the tests treat null as no player kept under that id.
     */
    private ExoPlayer player(String id) {
        return ExoPlayerPlugin.Companion.getInstance().getPlayer(id);
    }

    /**
     * Every request gets the same WAV body whatever its path or query, so both tone.wav URLs in
     * the HTTP test name the same bytes.
     */
    private void serveWav() {
        byte[] wav = AppTestSupport.wav();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setHeader("Content-Type", "audio/wav").setBody(new Buffer().write(wav));
            }
        });
    }

    @Test
    public void createKeepsAtMostFourPlayersAndDisposeReleases() {
        // Five creates against a limit of four: after "e" the test expects the first id, "a", to
        // be gone and "b" to be kept.
        for (String id : new String[]{"a", "b", "c", "d", "e"}) {
            Map<?, ?> created = (Map<?, ?>) call("create", "playerId", id).value;
            assertNotNull(created.get("textureId"));
        }
        assertNull(player("a"));
        assertNotNull(player("b"));
        call("dispose", "playerId", "e");
        assertNull(player("e"));
    }

    @Test
    public void httpSourcePlaysWithMergedHeadersAndControlsTakeEffect() throws Exception {
        serveWav();
        server.start();
        call("create", "playerId", "p");
        // Listening starts right after create and before setDataSource, so the playbackState and
        // isPlaying events of the first load land in the list.
        List<Object> events = dart.listen("com.cmsapp/exoplayer_events_p", null);
        Map<String, String> headers = new HashMap<>();
        headers.put("X-Client", "tests");
        // No autoPlay argument is passed, so playback is expected to start by itself. The headers
        // map goes out with the request, next to the Accept-Language that the plugin sets.
        assertNull(call("setDataSource", "playerId", "p", "url", server.url("/v/tone.wav?token=one").toString(), "headers", headers).errorCode);
        assertTrue(idleUntil(() -> Boolean.TRUE.equals(call("isPlaying", "playerId", "p").value), 10_000));
        RecordedRequest request = server.takeRequest();
        assertEquals("zh-CN,zh;q=0.9,en;q=0.8", request.getHeader("Accept-Language"));
        assertEquals("tests", request.getHeader("X-Client"));
        assertTrue(hasEvent(events, "playbackState", "state", "ready"));
        assertTrue(hasEvent(events, "isPlaying", "isPlaying", true));
        assertTrue(idleUntil(() -> hasEvent(events, "position", null, null), 5_000));
        assertEquals(1000, ((Number) call("getDuration", "playerId", "p").value).longValue(), 50);
        assertTrue(((Number) call("getPosition", "playerId", "p").value).longValue() >= 0);

        call("pause", "playerId", "p");
        assertFalse(player("p").getPlayWhenReady());
        // The position is sent as the Integer 500, but the seekCompleted event is expected to
        // carry it as the Long 500L.
        call("seekTo", "playerId", "p", "position", 500);
        assertTrue(idleUntil(() -> hasEvent(events, "seekCompleted", "position", 500L), 5_000));
        // Speed and volume go in as Doubles and are read back from ExoPlayer as floats, hence the
        // float compares with a 0.001 tolerance.
        call("setPlaybackSpeed", "playerId", "p", "speed", 1.5);
        assertEquals(1.5f, player("p").getPlaybackParameters().speed, 0.001f);
        call("setVolume", "playerId", "p", "volume", 0.25);
        assertEquals(0.25f, player("p").getVolume(), 0.001f);

        List<?> audio = (List<?>) call("getAudioTracks", "playerId", "p").value;
        assertEquals(1, audio.size());
        assertEquals(1, ((Map<?, ?>) audio.get(0)).get("channels"));
        assertTrue(((List<?>) call("getVideoTracks", "playerId", "p").value).isEmpty());
        assertTrue(((List<?>) call("getSubtitleTracks", "playerId", "p").value).isEmpty());
        // Index -1 is expected to switch subtitles off by disabling the whole text track type in
        // the track selection parameters.
        call("setSubtitleTrack", "playerId", "p", "index", -1);
        assertTrue(player("p").getTrackSelectionParameters().disabledTrackTypes.contains(C.TRACK_TYPE_TEXT));
        assertEquals(Boolean.FALSE, call("isHdrSupported").value);
        assertTrue(call("getSupportedHdrTypes").value instanceof List);
        assertEquals(0, ((Map<?, ?>) call("getVideoSize", "playerId", "p").value).get("width"));
        assertEquals(Boolean.FALSE, call("isLive", "playerId", "p").value);

        // The same item with fresh signature parameters comes from the disk cache.
        call("setDataSource", "playerId", "p", "url", server.url("/v/tone.wav?token=two&X-Amz-Signature=abc").toString());
        // No headers are passed this time. The request count stays at 1 only if this URL, which
        // differs in token and X-Amz-Signature, hits the entry cached by the first load.
        assertTrue(idleUntil(() -> player("p").getPlaybackState() == Player.STATE_READY, 10_000));
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void badSourcesGiveErrors() throws Exception {
        call("create", "playerId", "p");
        List<Object> events = dart.listen("com.cmsapp/exoplayer_events_p", null);
        assertEquals("INVALID_URL", call("setDataSource", "playerId", "p", "url", "").errorCode);
        assertEquals("PLAYER_NOT_FOUND", call("setDataSource", "playerId", "nobody", "url", "file:///x.wav").errorCode);
        assertEquals("PLAYER_NOT_FOUND", call("stop", "playerId", "nobody").errorCode);
        assertTrue(call("rewind", "playerId", "p").notImplemented);

        server.start();
        // Taking a URL from a started server and then shutting it down leaves an address where
        // nothing listens, so the load can only fail.
        String gone = server.url("/v/gone.wav").toString();
        server.shutdown();
        call("setDataSource", "playerId", "p", "url", gone);
        assertTrue(idleUntil(() -> hasEvent(events, "error", null, null), 20_000));
    }

    @Test
    public void sourceSetInBackgroundPreparesWhenTheSurfaceReturns() throws Exception {
        File wav = AppTestSupport.wavFile(activity.getCacheDir());
        call("create", "playerId", "f");
        controller.pause().stop();
        AppTestSupport.idleFor(10);
        call("setDataSource", "playerId", "f", "url", wav.toURI().toString(), "isLocalFile", true, "autoPlay", false);
        AppTestSupport.idleFor(100);
        // 100 ms after setDataSource the player must still be IDLE, which shows nothing prepared
        // it while the activity was stopped; it reaches READY only after start and resume.
        assertEquals(Player.STATE_IDLE, player("f").getPlaybackState());
        controller.start().resume();
        assertTrue(idleUntil(() -> player("f").getPlaybackState() == Player.STATE_READY, 10_000));
    }

    @Test
    public void pauseOutsidePipPausesPlayingPlayers() throws Exception {
        File wav = AppTestSupport.wavFile(activity.getCacheDir());
        for (String id : new String[] {"f", "g"}) {
            call("create", "playerId", id);
            call("setDataSource", "playerId", id, "url", wav.toURI().toString(), "isLocalFile", true);
        }
        assertTrue(idleUntil(() -> player("f").isPlaying() && player("g").isPlaying(), 10_000));
        // Only onPause runs here, and under Robolectric the activity is not in picture-in-picture,
        // so both playing players are expected to have playWhenReady cleared.
        controller.pause();
        assertFalse(player("f").getPlayWhenReady());
        assertFalse(player("g").getPlayWhenReady());
    }
}
