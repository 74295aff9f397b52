// Part of the ad SDK stand-ins (ad services are not rebuilt): the plain placeholder that stands
// where a real splash ad would show. A tap on it closes the ad.
package adsdk;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

public final class PlaceholderSplash {
    private PlaceholderSplash() {
    }

    public static void show(Activity activity, ViewGroup container, String label, int color, Runnable onShown, Runnable onClosed) {
        TextView view = new TextView(activity);
        view.setText(label);
        view.setTextColor(Color.WHITE);
        view.setTextSize(24);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(color);
        view.setOnClickListener(v -> onClosed.run());
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        onShown.run();
    }
}
