/*
 * Builds ColorAnimation objects that pair a start action and a stop action on one view's
 * background. createAnimation backs them with a ValueAnimator fading between two ARGB colours.
 * createStrobe backs them with a main-thread Handler that repaints the background with a weighted
 * random colour, once or every period. applyColors stops either kind and then paints the first
 * given colour.
 */
package ccue;

import android.animation.ValueAnimator;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Background colour animations of a view: a fade to a colour, or a strobe of random colours.
 */
public final class ColorAnimator {

    public static final class ColorTransition {
        public final int targetColor;
        public final long duration;

        public ColorTransition(int targetColor, long duration) {
            this.targetColor = targetColor;
            this.duration = duration;
        }
    }

    public static final class ColorAnimation {
        private final View mView;
        private final Runnable mStart;
        private final Runnable mStop;

        ColorAnimation(View view, Runnable start, Runnable stop) {
            mView = view;
            mStart = start;
            mStop = stop;
        }

        public void start(View view) {
            mStart.run();
        }

        /**
         * Ends the animation and sets the first colour.
         */
        public void applyColors(int[] colors) {
            // Stopping first keeps a later frame or strobe tick from painting over the colour set
            // here. For a fade, end() jumps to the target colour, which the first given colour
            // then replaces. Null or empty colours only stop the animation.
            mStop.run();
            if (colors != null && colors.length > 0) {
                mView.setBackgroundColor(colors[0]);
            }
        }
    }

    public static ColorAnimation createAnimation(final View view, ColorTransition transition, int initialColor) {
        // ofArgb interpolates each channel separately, so the fade passes through real in-between
        // colours rather than interpolated integers.
        final ValueAnimator animator = ValueAnimator.ofArgb(initialColor, transition.targetColor);
        // A negative duration becomes 0, because ValueAnimator.setDuration throws on negative
        // values.
        animator.setDuration(Math.max(0L, transition.duration));
        animator.addUpdateListener(a -> view.setBackgroundColor((Integer) a.getAnimatedValue()));
        return new ColorAnimation(view, animator::start, animator::end);
    }

    /**
     * Every periodMs the view takes a colour picked by {@link LightShowUtils#pickRandomValue}, until applyColors.
     */
    public static ColorAnimation createStrobe(final View view, final int[] colors, final float[] probabilities,
                                              final long periodMs, boolean repeat) {
        final Handler handler = new Handler(Looper.getMainLooper());
        final Runnable tick = new Runnable() {
            @Override
            public void run() {
                view.setBackgroundColor(LightShowUtils.pickRandomValue(colors, probabilities));
                if (repeat) {
                    // A repeating tick posts itself again, so it runs until the stop action
                    // removes it; without repeat, each start changes the colour once.
                    handler.postDelayed(this, periodMs);
                }
            }
        };
        return new ColorAnimation(view, tick, () -> handler.removeCallbacks(tick));
    }
}
