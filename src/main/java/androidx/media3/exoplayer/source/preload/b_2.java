package androidx.media3.exoplayer.source.preload;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.net.Uri;

import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.source.MediaSource;

import app.kkj.com.player.ExoPlayerPlugin;

import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

import t.k_2;

import uris.UriHolder;

/**
 * General Runnable whose kind selects the call to run. The four Object fields are cast to that
 * call's argument types only when it runs, so a kind paired with the wrong arguments fails with
 * ClassCastException then, not at construction.
 */
public final class b_2 implements Runnable {

    public final int d;

    public final Object e;

    public final Object h;

    public final Object f;

    public final Object g;

    public b_2(Object receiver, Object first, Object second, Object third, int kind) {
        this.d = kind;
        this.e = receiver;
        // Field h holds the first argument and f the second, and every case reads them in that
        // order.
        this.h = first;
        this.f = second;
        this.g = third;
    }

    @Override
    public final void run() {
        switch (this.d) {
            case 0:
                Object manager = this.e;
                Object mediaItem = this.h;
                Object filter = this.f;
                Object exception = this.g;
                BasePreloadManager.i((BasePreloadManager) manager, (MediaItem) mediaItem, (R1.m_2) filter, (PreloadException) exception);
                break;
            case 1:
                Object sourceManager = this.e;
                Object mediaSource = this.h;
                Object sourceFilter = this.f;
                Object sourceException = this.g;
                BasePreloadManager.j((BasePreloadManager) sourceManager, (MediaSource) mediaSource, (R1.m_2) sourceFilter, (PreloadException) sourceException);
                break;
            case 2:
                Object firstValue = this.e;
                Object arguments = this.h;
                Object plugin = this.f;
                Object secondValue = this.g;
                ExoPlayerPlugin.a((String) firstValue, (Map<String, Object>) arguments, (ExoPlayerPlugin) plugin, (String) secondValue);
                break;
            // The StringBuilder becomes a string only when this runs, so anything appended before
            // then is included in the error details.
            case 3:
                Uri uri = UriHolder.uri;
                ((MethodChannel.Result) this.e).error((String) this.h, (String) this.f, ((StringBuilder) this.g).toString());
                break;
            // Kinds 4 to 6 forward to the capture callback stored in field b of the k_2 holder.
            case 4:
                ((CameraCaptureSession.CaptureCallback) ((k_2) this.e).b).onCaptureCompleted((CameraCaptureSession) this.h, (CaptureRequest) this.f, (TotalCaptureResult) this.g);
                break;
            case 5:
                ((CameraCaptureSession.CaptureCallback) ((k_2) this.e).b).onCaptureProgressed((CameraCaptureSession) this.h, (CaptureRequest) this.f, (CaptureResult) this.g);
                break;
            // Every kind not listed above, not only 6, is reported as a capture failure.
            default:
                k_2 holder = (k_2) this.e;
                ((CameraCaptureSession.CaptureCallback) holder.b).onCaptureFailed((CameraCaptureSession) this.h, (CaptureRequest) this.f, (CaptureFailure) this.g);
                break;
        }
    }
}
