/*
 * Tints a Lottie animation by adding a colour-filter callback that matches every layer path.
 */
package ccue;

import android.view.View;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.SimpleColorFilter;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.value.LottieValueCallback;

/**
 * setColor needs a LottieAnimationView; any other view fails the cast.
 */
public final class LottieTinter {
    private LottieTinter() {
    }

    /**
     * Draws every layer of the animation in the colour.
     */
    public static void setColor(View view, int color) {
        ((LottieAnimationView) view).addValueCallback(new KeyPath("**"), LottieProperty.COLOR_FILTER,
                new LottieValueCallback<>(new SimpleColorFilter(color)));
    }
}
