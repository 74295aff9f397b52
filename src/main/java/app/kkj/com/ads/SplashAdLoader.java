/*
 * Contract for loading a splash ad into a container, reporting shown, closed, or an integer code
 * and message on error.
 */
package app.kkj.com.ads;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import android.app.Activity;
import android.view.ViewGroup;

public interface SplashAdLoader {
    void loadAndShow(Activity activity, ViewGroup container, String appId, String slotId, Function0<Unit> onShown, Function0<Unit> onClosed, Function2<Integer, String, Unit> onError);
}
