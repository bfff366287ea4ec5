package ccue;

import android.content.Intent;
import android.net.Uri;

public final class EmailIntents {
    private EmailIntents() {
    }

    /**
     * A chooser of the e-mail apps, writing to {@code to} with the subject, if any.
     */
    public static Intent createEmailIntent(String to, String subject, String chooserTitle) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + to));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
        if (subject != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        return Intent.createChooser(intent, chooserTitle);
    }
}
