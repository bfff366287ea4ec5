/*
 * Returns the default when a string is null or empty, as TextUtils.isEmpty decides, else the
 * string itself.
 */
package ccue;

import android.text.TextUtils;

public final class ValueFallback {
    private ValueFallback() {
    }

    public static String orDefault(String value, String defaultValue) {
        return TextUtils.isEmpty(value) ? defaultValue : value;
    }
}
