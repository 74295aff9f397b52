/*
 * Runnable that holds a receiver and three arguments as plain Objects, then casts and forwards
 * them by kind when run. Kinds 0 and 1 report a preload failure through BasePreloadManager, and 2
 * calls ExoPlayerPlugin.a. Kind 3 sends an error to a Flutter MethodChannel result, and 4, 5 and
 * any other value forward a capture event to the CaptureCallback held in k_2.b. The objects must
 * match the kind, because a mismatch throws ClassCastException only at run time, not at
 * construction.
 */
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

public final class b_2 implements Runnable {

    public final int kind;

    /**
     * Its type depends on kind: a BasePreloadManager for 0 and 1, a String for 2, a
     * MethodChannel.Result for 3, and a k_2 otherwise.
     */
    public final Object receiver;

    public final Object first;

    public final Object second;

    public final Object third;

    public b_2(Object receiver, Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.receiver = receiver;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                BasePreloadManager.i((BasePreloadManager) this.receiver, (MediaItem) this.first, (R1.m_2) this.second, (PreloadException) this.third);
                break;
            case 1:
                BasePreloadManager.j((BasePreloadManager) this.receiver, (MediaSource) this.first, (R1.m_2) this.second, (PreloadException) this.third);
                break;
            case 2:
                ExoPlayerPlugin.a((String) this.receiver, (Map<String, Object>) this.first, (ExoPlayerPlugin) this.second, (String) this.third);
                break;
            case 3:
                Uri uri = UriHolder.uri;
                ((MethodChannel.Result) this.receiver).error((String) this.first, (String) this.second, ((StringBuilder) this.third).toString());
                break;
            case 4:
                ((CameraCaptureSession.CaptureCallback) ((k_2) this.receiver).b).onCaptureCompleted((CameraCaptureSession) this.first, (CaptureRequest) this.second, (TotalCaptureResult) this.third);
                break;
            case 5:
                ((CameraCaptureSession.CaptureCallback) ((k_2) this.receiver).b).onCaptureProgressed((CameraCaptureSession) this.first, (CaptureRequest) this.second, (CaptureResult) this.third);
                break;
            // Every kind above 5, and any negative kind, lands here as a capture failure.
            default:
                ((CameraCaptureSession.CaptureCallback) ((k_2) this.receiver).b).onCaptureFailed((CameraCaptureSession) this.first, (CaptureRequest) this.second, (CaptureFailure) this.third);
                break;
        }
    }
}
