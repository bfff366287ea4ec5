/*
 * View animation helpers: alpha fades of 300 ms, a show that fades in, a hide that acts at once,
 * and playing an animation resource.
 */
package ccue;

import android.view.View;
import android.view.animation.AnimationUtils;

public final class ViewAnimUtils {
    private static final long DURATION = 300L;

    public static void fadeTo(View view, float alpha) {
        // Cancelling first keeps a fade still running from overriding the new target alpha.
        view.animate().cancel();
        view.animate().alpha(alpha).setDuration(DURATION).start();
    }

    public static void show(View view) {
        view.setVisibility(View.VISIBLE);
        fadeTo(view, 1f);
    }

    public static void hide(View view) {
        // Cancelling keeps a pending fade from running on a view that is now gone.
        view.animate().cancel();
        view.setVisibility(View.GONE);
    }

    public static void playAnimation(View view, int animRes) {
        view.startAnimation(AnimationUtils.loadAnimation(view.getContext(), animRes));
    }
}
