/*
 * Checks two player parts directly, without the method channel: SubtitleTextureRenderer drawing
 * Media3 cues into a bitmap, and CachingMediaSourceFactory choosing between a cache-backed and a
 * raw data source factory. The renderer test reads the private canvasBitmap field by reflection,
 * so it depends on that name. The cache test counts opens on the raw factory to see which path
 * each load took.
 */
package app.kkj.com;

import static app.kkj.com.AppTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.common.text.Cue;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.datasource.cache.CacheDataSource;
import androidx.media3.exoplayer.ExoPlayer;

import app.kkj.com.player.CachingMediaSourceFactory;
import app.kkj.com.player.MediaCache;
import app.kkj.com.player.StableCacheKeyFactory;
import app.kkj.com.player.SubtitleTextureRenderer;

import io.flutter.embedding.engine.renderer.FlutterRenderer;

import java.io.File;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SubtitleAndCacheRuleTest {
    /**
     * NATIVE graphics mode makes Canvas drawing real under Robolectric, so getPixel reads what the
     * renderer actually drew.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void bitmapCuesAreDrawnAndTextCuesAreNot() {
        SubtitleTextureRenderer renderer = new SubtitleTextureRenderer(new FlutterRenderer());
        Bitmap cueBitmap = Bitmap.createBitmap(40, 10, Bitmap.Config.ARGB_8888);
        cueBitmap.eraseColor(Color.RED);
        Cue bitmapCue = new Cue.Builder().setBitmap(cueBitmap).setPosition(0.1f).setLine(0.9f, Cue.LINE_TYPE_FRACTION).build();
        renderer.renderCues(Collections.singletonList(bitmapCue));
        // The same bitmap object is checked again after the text cue, so the renderer is expected
        // to clear and reuse it.
        Bitmap frame = ReflectionHelpers.getField(renderer, "canvasBitmap");
        // The expected point implies a 1920×1080 frame: 0.1 × 1920 = 192 and 0.9 × 1080 = 972 put
        // the cue's corner at (192, 972), and 5 px in lies inside the 40×10 red bitmap.
        assertEquals(Color.RED, frame.getPixel(192 + 5, 972 + 5));
        assertEquals(0, frame.getPixel(10, 10));

        renderer.renderCues(Collections.singletonList(new Cue.Builder().setText("台词").build()));
        assertEquals(0, frame.getPixel(192 + 5, 972 + 5));

        // Release drops the bitmap. The render after it has no assert, so it only checks that no
        // exception is thrown.
        renderer.release();
        assertNull(ReflectionHelpers.getField(renderer, "canvasBitmap"));
        renderer.renderCues(Collections.singletonList(bitmapCue));
    }

    @Test
    public void liveItemsBypassTheCacheAndProgressiveOnesUseIt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File wav = AppTestSupport.wavFile(context.getCacheDir());
        AtomicInteger rawOpens = new AtomicInteger();
        DataSource.Factory upstream = new DefaultDataSource.Factory(context);
        // Counts each raw open. The cached factory uses upstream directly, so the counter moves
        // only on loads that bypass the cache.
        DataSource.Factory raw = () -> {
            rawOpens.incrementAndGet();
            return upstream.createDataSource();
        };
        MediaCache.INSTANCE.init(context);
        CacheDataSource.Factory cached = new CacheDataSource.Factory().setCache(MediaCache.INSTANCE.get())
                .setCacheKeyFactory(new StableCacheKeyFactory()).setUpstreamDataSourceFactory(upstream);
        ExoPlayer player = new ExoPlayer.Builder(context).setMediaSourceFactory(new CachingMediaSourceFactory(context, cached, raw)).build();
        // A live configuration marks this plain local WAV as live, and that alone is expected to
        // route the load through raw.
        MediaItem live = new MediaItem.Builder().setUri(wav.toURI().toString())
                .setLiveConfiguration(new MediaItem.LiveConfiguration.Builder().setTargetOffsetMs(5_000).build()).build();
        player.setMediaItem(live);
        player.prepare();
        assertTrue(idleUntil(() -> player.getPlaybackState() == Player.STATE_READY, 10_000));
        int afterLive = rawOpens.get();
        assertTrue(afterLive > 0);

        // The same file without a live configuration must leave rawOpens unchanged, so this load
        // went only through the cached factory.
        player.setMediaItem(MediaItem.fromUri(wav.toURI().toString()));
        player.prepare();
        assertTrue(idleUntil(() -> player.getPlaybackState() == Player.STATE_READY, 10_000));
        assertEquals(afterLive, rawOpens.get());
        player.release();
    }
}
