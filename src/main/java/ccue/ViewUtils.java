/*
 * View helpers that make existing link spans clickable and hide the soft keyboard of a view's
 * window.
 */
package ccue;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

public final class ViewUtils {

    private ViewUtils() {
    }

    /**
     * Makes the link spans already in the text clickable.
     */
    public static void enableLinks(TextView textView) {
        textView.setLinksClickable(true);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public static void hideKeyboard(Context context, View view) {
        // With no context there is no service to ask, so the call does nothing.
        if (context == null) {
            return;
        }
        // getSystemService may return null, hence the check; the view's window token tells the
        // manager which window's keyboard to hide.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
