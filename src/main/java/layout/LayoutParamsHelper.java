/*
 * Sets the short-edges cutout mode on the given params; it takes effect only once those params are
 * applied to a window.
 */
package layout;

import android.view.WindowManager;

/**
 * Lets window content extend into the display cutout on the short edges (API 28+).
 */
public abstract class LayoutParamsHelper {
    public static void applyCutoutMode(WindowManager.LayoutParams layoutParams) {
        layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
    }
}
