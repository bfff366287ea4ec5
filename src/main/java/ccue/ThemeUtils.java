package ccue;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;

import com.selrodor.live.model.CUEData;

public final class ThemeUtils {
    private ThemeUtils() {
    }

    /**
     * The data's theme colour, or the app theme's primary colour when the data has none (or an
     * unreadable one).
     */
    public static int themeColor(Context context, CUEData data) {
        String color = data != null ? data.getThemeColor() : null;
        if (!TextUtils.isEmpty(color)) {
            try {
                return Color.parseColor(color);
            } catch (IllegalArgumentException e) {
                AppLogger.INSTANCE.warn("ThemeUtils", "bad theme color " + color, null);
            }
        }
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(androidx.appcompat.R.attr.colorPrimary, value, true);
        return value.data;
    }
}
