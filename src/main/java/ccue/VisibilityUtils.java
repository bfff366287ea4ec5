/*
 * Switches a view between VISIBLE and GONE, so a hidden view also gives up its layout space.
 */
package ccue;

import android.view.View;

public final class VisibilityUtils {

    private VisibilityUtils() {
    }

    public static void setVisible(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
