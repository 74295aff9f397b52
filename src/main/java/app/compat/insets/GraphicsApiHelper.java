/*
 * Thin static wrappers over newer Android graphics, surface and window-inset APIs, each forwarding
 * its arguments to a single platform call. The SurfaceControl helpers only record changes on the
 * given transaction, and nothing takes effect until the caller applies it. The ImageReader
 * factories differ only in pixel format, in how many images may be acquired at once, and in the
 * hardware buffer usage flags.
 */
package app.compat.insets;

import android.graphics.ImageFormat;
import android.graphics.Insets;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.fonts.FontFamily;
import android.hardware.HardwareBuffer;
import android.media.ImageReader;
import android.view.SurfaceControl;
import android.view.WindowInsets;

public abstract class GraphicsApiHelper {
    public static Insets createBottomInsets(int bottom) {
        return Insets.of(0, 0, 0, bottom);
    }

    public static void hideSurface(SurfaceControl.Transaction transaction, SurfaceControl surfaceControl) {
        transaction.setVisibility(surfaceControl, false);
    }

    public static void addCustomFallbackFamily(Typeface.CustomFallbackBuilder customFallbackBuilder, FontFamily fontFamily) {
        customFallbackBuilder.addCustomFallback(fontFamily);
    }

    public static WindowInsets.Builder createWindowInsetsBuilder() {
        return new WindowInsets.Builder();
    }

    public static WindowInsets.Builder createWindowInsetsBuilderFrom(WindowInsets windowInsets) {
        return new WindowInsets.Builder(windowInsets);
    }

    public static void setSystemInsets(WindowInsets.Builder builder, Insets insets) {
        builder.setSystemWindowInsets(insets);
    }

    public static void setWindowInsetsStable(WindowInsets.Builder builder, Insets insets) {
        builder.setStableInsets(insets);
    }

    public static void setSurfaceLayerTop(SurfaceControl.Transaction transaction, SurfaceControl surfaceControl) {
        // Layer 1000 sorts this surface above sibling surfaces that have a lower layer value.
        transaction.setLayer(surfaceControl, 1000);
    }

    public static void noop() {
    }

    public static ImageReader createPrivateImageReader(int width, int height) {
        // PRIVATE format leaves the buffer layout to the device, so images are for GPU sampling,
        // not CPU reads, and up to 4 may be held at once.
        return ImageReader.newInstance(width, height, ImageFormat.PRIVATE, 4, HardwareBuffer.USAGE_GPU_SAMPLED_IMAGE);
    }

    public static ImageReader createPrivateImageReaderMaxImages(int width, int height) {
        return ImageReader.newInstance(width, height, ImageFormat.PRIVATE, 7, HardwareBuffer.USAGE_GPU_SAMPLED_IMAGE);
    }

    public static ImageReader createRgbaImageReader(int width, int height) {
        return ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 3,
                HardwareBuffer.USAGE_GPU_SAMPLED_IMAGE | HardwareBuffer.USAGE_GPU_COLOR_OUTPUT);
    }

    public static void noopAlt() {
    }
}
