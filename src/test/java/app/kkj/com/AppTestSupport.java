/*
 * Helpers shared by the Robolectric tests. idleUntil and idleFor drive the paused main looper: the
 * first also sleeps for real so server and network threads can progress, while the second only
 * moves looper time. wav and wavFile build a short audio file, hasEvent scans recorded event maps,
 * and splashContainer and placeholderAd find the splash views by their position in the content
 * view.
 */
package app.kkj.com;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Shared steps of the tests: the Dart side, the main looper, media the tests make, the splash. */
final class AppTestSupport {
    private AppTestSupport() {
    }

    static DartExecutor dart(MainActivity activity) {
        return activity.getFlutterEngine().getDartExecutor();
    }

    /** Runs the main looper in 10 ms steps, letting background threads work, until done or timeout. */
    static boolean idleUntil(BooleanSupplier done, long timeoutMs) {
        // The deadline is wall-clock time, not looper time. Each pass sleeps at least 2 ms, so a
        // 3000 ms timeout allows at most 1500 passes, or at most 15 s of looper time.
        long deadline = System.currentTimeMillis() + timeoutMs;
        // The condition is checked before the deadline, so one met in the last step still returns
        // true.
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                // Idling the looper does not run other threads; the real sleep gives them time.
                Thread.sleep(2);
            } catch (InterruptedException e) {
                // The interrupt flag is restored and the loop continues.
                Thread.currentThread().interrupt();
            }
        }
        return true;
    }

    static void idleFor(long ms) {
        // Only looper time moves; nothing waits in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** One second of a 440 Hz sine as 16-bit mono PCM in a WAV file. */
    static byte[] wav() {
        int rate = 44100;
        // 44100 samples of 2 bytes each give 88200 data bytes after the 44-byte header.
        int dataSize = rate * 2;
        ByteBuffer b = ByteBuffer.allocate(44 + dataSize).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size counts everything after its own 8 bytes: 36 + 88200.
        b.put("RIFF".getBytes()).putInt(36 + dataSize).put("WAVE".getBytes());
        // Format chunk of 16 bytes: PCM (1), one channel, 44100 Hz, 88200 bytes per second, 2-byte
        // blocks, 16 bits.
        b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes()).putInt(dataSize);
        for (int i = 0; i < rate; i++) {
            // An amplitude of 8000 stays well within the 16-bit range.
            b.putShort((short) (Math.sin(2 * Math.PI * 440 * i / rate) * 8000));
        }
        return b.array();
    }

    static File wavFile(File dir) throws IOException {
        // The same file name is reused, so each call overwrites the last file.
        File file = new File(dir, "tone.wav");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(wav());
        }
        return file;
    }

    static boolean hasEvent(List<Object> events, String type, String key, Object value) {
        for (Object event : events) {
            Map<?, ?> map = (Map<?, ?>) event;
            // A null key matches on type alone; with a key, value must be non-null. Every event
            // must be a Map or the cast throws.
            if (type.equals(map.get("type")) && (key == null || value.equals(map.get(key)))) {
                return true;
            }
        }
        return false;
    }

    /** The splash container that SplashAdManager lays over the content, or null once removed. */
    static ViewGroup splashContainer(MainActivity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The first child of the content view is taken to be the app's own view, so any extra view
        // counts as the splash and the last one is returned.
        return content.getChildCount() > 1 ? (ViewGroup) content.getChildAt(content.getChildCount() - 1) : null;
    }

    /** The placeholder ad that an ad SDK stand-in showed in a container, if any. */
    static TextView placeholderAd(ViewGroup container) {
        if (container == null || container.getChildCount() == 0) {
            return null;
        }
        View child = container.getChildAt(0);
        // Only the first child is checked, and only a TextView counts.
        return child instanceof TextView ? (TextView) child : null;
    }

    static String readStream(java.io.InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        // Decodes as UTF-8; the stream is not closed here.
        return out.toString("UTF-8");
    }
}
