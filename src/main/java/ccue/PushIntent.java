package ccue;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Intents of the UPN buttons: view a web page, or a place on a map app.
 */
public final class PushIntent {

    /**
     * Returns null when there is no URL to open.
     */
    public static Intent openUrl(String url, String title) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url)).putExtra(Intent.EXTRA_TITLE, title);
    }

    public static Intent openMap(double lat, double lng, String title, String subtitle) {
        String label = TextUtils.isEmpty(subtitle) ? title : title + ", " + subtitle;
        String query = lat + "," + lng + (TextUtils.isEmpty(label) ? "" : "(" + Uri.encode(label) + ")");
        return new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + lat + "," + lng + "?q=" + query));
    }
}
