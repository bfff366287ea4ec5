package ccue;

import android.view.View;

public final class ViewStateUtils {
    /**
     * Shows (true) or hides the show imagery without changing the layout.
     */
    public static void setHighlighted(View view, boolean highlighted) {
        view.setVisibility(highlighted ? View.VISIBLE : View.INVISIBLE);
    }
}
