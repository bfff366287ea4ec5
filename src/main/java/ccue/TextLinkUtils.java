/*
 * Removes the underline from a TextView's links while keeping their colour and URL. Each URLSpan
 * is swapped for a subclass at the same range and flags, and the restyled copy is then set back on
 * the view.
 */
package ccue;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.widget.TextView;

/**
 * Link style of descriptions: the text's links without underline.
 */
public final class TextLinkUtils {

    public static void applyLinkStyle(TextView view) {
        CharSequence text = view.getText();
        // Plain text carries no spans, so it is left as it is.
        if (!(text instanceof Spanned)) {
            return;
        }
        // Copied into a SpannableString because Spanned is read-only and spans must be removed and
        // added.
        SpannableString styled = new SpannableString(text);
        for (URLSpan span : styled.getSpans(0, styled.length(), URLSpan.class)) {
            int start = styled.getSpanStart(span);
            int end = styled.getSpanEnd(span);
            // Kept so the new span behaves like the old one at its edges.
            int flags = styled.getSpanFlags(span);
            styled.removeSpan(span);
            styled.setSpan(new URLSpan(span.getURL()) {
                @Override
                public void updateDrawState(TextPaint paint) {
                    super.updateDrawState(paint);
                    paint.setUnderlineText(false);
                }
            }, start, end, flags);
        }
        view.setText(styled);
    }
}
