package ccue;

import android.content.Context;
import android.util.DisplayMetrics;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Map camera updates. The screen size is passed on because the map may not be laid out yet.
 */
public final class CameraUpdates {

    /**
     * Shows the area within radiusMeters around the center.
     */
    public static CameraUpdate create(Context context, LatLng center, int radiusMeters) {
        double dLat = radiusMeters / 111320d;
        double dLng = dLat / Math.cos(Math.toRadians(center.latitude));
        LatLngBounds bounds = new LatLngBounds(new LatLng(center.latitude - dLat, center.longitude - dLng),
                new LatLng(center.latitude + dLat, center.longitude + dLng));
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return CameraUpdateFactory.newLatLngBounds(bounds, metrics.widthPixels, metrics.heightPixels, 0);
    }
}
