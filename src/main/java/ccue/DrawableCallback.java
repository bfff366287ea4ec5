/*
 * Declares a callback pair to show and to hide a given drawable.
 */
package ccue;

import android.graphics.drawable.Drawable;

public interface DrawableCallback {

    void showDrawable(Drawable drawable);
    void hideDrawable(Drawable drawable);
}
