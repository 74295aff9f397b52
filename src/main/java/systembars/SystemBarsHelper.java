/*
 * Clears the status and navigation bar contrast flags on a window; HostActivityTest checks both
 * are false after start.
 */
package systembars;

import android.view.Window;

/**
 * Turns off the scrim that the system draws behind translucent bars (API 29+), so the transparent
 * bar colors set by the activity show through.
 */
public abstract class SystemBarsHelper {
    public static void disableStatusBarContrast(Window window) {
        window.setStatusBarContrastEnforced(false);
    }

    public static void disableNavigationBarContrast(Window window) {
        window.setNavigationBarContrastEnforced(false);
    }
}
