/*
 * Shows a string resource, given by its id, as a short toast.
 */
package ccue;

import android.content.Context;
import android.widget.Toast;

public final class ToastUtils {
    public static void show(Context context, int textRes) {
        Toast.makeText(context, textRes, Toast.LENGTH_SHORT).show();
    }
}
