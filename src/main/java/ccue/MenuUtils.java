package ccue;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;

public final class MenuUtils {
    private MenuUtils() {
    }

    /**
     * Gives the item its own copy of its (already coloured) icon, so later colour changes of one
     * item do not reach others that share the drawable, and sets its showAsAction flags.
     */
    public static void tint(Context context, MenuItem item, int showAsAction) {
        Drawable icon = item.getIcon();
        if (icon != null) {
            item.setIcon(icon.mutate());
        }
        item.setShowAsAction(showAsAction);
    }
}
