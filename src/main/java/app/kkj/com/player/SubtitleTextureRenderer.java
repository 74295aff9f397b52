/*
 * Draws bitmap subtitle cues into an off-screen bitmap and copies it onto a Surface backed by a
 * Flutter texture, which Flutter shows by texture id. The constructor creates the texture entry
 * and surface and allocates the bitmap through updateSize. renderCues and clear redraw the bitmap
 * and then post it to the surface, and release frees the bitmap, the surface and the texture
 * entry. Both drawing methods do nothing while the bitmap or canvas is null.
 */
package app.kkj.com.player;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;

import androidx.media3.common.text.Cue;

import io.flutter.view.TextureRegistry;

import java.util.List;

public final class SubtitleTextureRenderer {
    private static final String TAG = "SubtitleTexRenderer";
    private Bitmap canvasBitmap;
    private Canvas canvas;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Surface surface;
    private final SurfaceTexture surfaceTexture;
    private final TextureRegistry.SurfaceTextureEntry textureEntry;
    private final TextureRegistry textureRegistry;
    private int videoHeight = 1080;
    private int videoWidth = 1920;

    public SubtitleTextureRenderer(TextureRegistry textureRegistry) {
        this.textureRegistry = textureRegistry;
        TextureRegistry.SurfaceTextureEntry entry = textureRegistry.createSurfaceTexture();
        this.textureEntry = entry;
        SurfaceTexture texture = entry.surfaceTexture();
        this.surfaceTexture = texture;
        this.surface = new Surface(texture);
        // This size equals the field defaults, so the call allocates only because no bitmap exists
        // yet.
        updateSize(1920, 1080);
    }

    private final void drawToSurface(Bitmap bitmap) {
        try {
            // A null dirty rectangle locks the whole surface; it is cleared first because the
            // bitmap may be partly transparent and would otherwise blend over the previous frame.
            Canvas surfaceCanvas = this.surface.lockCanvas(null);
            if (surfaceCanvas != null) {
                surfaceCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                surfaceCanvas.drawBitmap(bitmap, 0.0f, 0.0f, null);
                this.surface.unlockCanvasAndPost(surfaceCanvas);
            }
        } catch (Exception e) {
            // Draw failures are logged and swallowed, so a failed frame does not throw to the
            // caller.
            Log.e(TAG, "Failed to draw to surface", e);
        }
    }

    public final void clear() {
        Bitmap bitmap = this.canvasBitmap;
        if (bitmap != null) {
            Canvas canvas = this.canvas;
            if (canvas != null) {
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                drawToSurface(bitmap);
            }
        }
    }

    public final long getTextureId() {
        return this.textureEntry.id();
    }

    public final void release() {
        Bitmap bitmap = this.canvasBitmap;
        if (bitmap != null) {
            bitmap.recycle();
        }
        // After this, renderCues and clear do nothing because the bitmap is null.
        this.canvasBitmap = null;
        this.canvas = null;
        this.surface.release();
        this.textureEntry.release();
    }

    public final void renderCues(List<Cue> cues) {
        Bitmap bitmap = this.canvasBitmap;
        if (bitmap != null) {
            Canvas canvas = this.canvas;
            if (canvas != null) {
                boolean drawn = false;
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                // Cues without a bitmap, such as text cues, are skipped.
                for (Cue cue : cues) {
                    Bitmap cueBitmap = cue.bitmap;
                    if (cueBitmap != null) {
                        float position = cue.position;
                        float y = 0.0f;
                        float x = position == Cue.DIMEN_UNSET ? 0.0f : this.videoWidth * position;
                        float line = cue.line;
                        if (line != Cue.DIMEN_UNSET) {
                            y = this.videoHeight * line;
                        }
                        canvas.drawBitmap(cueBitmap, x, y, this.paint);
                        drawn = true;
                    }
                }
                // The surface is posted only if a bitmap was drawn or the list is empty, so a list
                // holding only text cues leaves the previous frame on screen.
                if (drawn || cues.isEmpty()) {
                    drawToSurface(bitmap);
                }
            }
        }
    }

    public final void updateSize(int videoWidth, int videoHeight) {
        // Also allocates the canvas when none exists yet, even if the size is unchanged
        if (videoWidth > 0 && videoHeight > 0
                && (videoWidth != this.videoWidth || videoHeight != this.videoHeight || this.canvasBitmap == null)) {
            this.videoWidth = videoWidth;
            this.videoHeight = videoHeight;
            Bitmap bitmap = this.canvasBitmap;
            if (bitmap != null) {
                bitmap.recycle();
            }
            Bitmap createdBitmap = Bitmap.createBitmap(videoWidth, videoHeight, Bitmap.Config.ARGB_8888);
            this.canvasBitmap = createdBitmap;
            this.canvas = new Canvas(createdBitmap);
            // Keeps the surface buffer the same size as the bitmap, so drawing at 0,0 copies it
            // one to one.
            this.surfaceTexture.setDefaultBufferSize(videoWidth, videoHeight);
        }
    }
}
