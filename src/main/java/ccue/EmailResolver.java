package ccue;

import android.text.TextUtils;

public final class EmailResolver {
    private EmailResolver() {
    }

    /**
     * The address from the data, or the fallback when the data has none.
     */
    public static String resolve(String email, String fallback) {
        return TextUtils.isEmpty(email) ? fallback : email.trim();
    }
}
