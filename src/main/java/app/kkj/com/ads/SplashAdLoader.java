package app.kkj.com.ads;

import U2.a_2;
import U2.p_2;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * Loads a splash ad into the container and reports progress only through the three callbacks.
 */
public interface SplashAdLoader {
    void loadAndShow(Activity activity, ViewGroup container, String appId, String slotId, a_2 onShown, a_2 onClosed, p_2 onError);
}
