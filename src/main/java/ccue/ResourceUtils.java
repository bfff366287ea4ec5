package ccue;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import kotlin.jvm.functions.Function1;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Resolves names of bundled resources and keeps downloaded resources (images, sounds) in the
 * cache directory, one file per URL.
 */
public final class ResourceUtils {
    private static final String TAG = "ResourceUtils";
    private static final int TIMEOUT_MS = 30000;

    private ResourceUtils() {
    }

    /**
     * Id of the bundled drawable or raw resource with this name (an extension is ignored), or 0.
     */
    public static int getResourceId(Context context, String name) {
        int id = getId(context, name, "drawable");
        return id != 0 ? id : getId(context, name, "raw");
    }

    public static int getDrawableId(Context context, String name) {
        return getId(context, name, "drawable");
    }

    private static int getId(Context context, String name, String type) {
        if (TextUtils.isEmpty(name) || name.contains("/")) {
            return 0;
        }
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        return context.getResources().getIdentifier(base, type, context.getPackageName());
    }

    /**
     * The string resource named by {@code text} in the current locale, or the text itself.
     */
    public static String getLocalizedString(Context context, String text) {
        if (TextUtils.isEmpty(text) || !text.matches("[A-Za-z_][A-Za-z0-9_]*")) {
            return text;
        }
        Resources resources = context.getResources();
        int id = resources.getIdentifier(text, "string", context.getPackageName());
        return id != 0 ? resources.getString(id) : text;
    }

    public static File getCacheFile(Context context, String url) {
        return new File(new File(context.getCacheDir(), "cue"), Integer.toHexString(url.hashCode()) + "_" + url.length());
    }

    public static boolean isCached(Context context, String url) {
        return getCacheFile(context, url).exists();
    }

    /**
     * Downloads the URL into the cache unless it is there. Blocks; returns whether it is cached.
     */
    public static boolean prefetch(Context context, String url) {
        File file = getCacheFile(context, url);
        if (file.exists()) {
            return true;
        }
        File temp = new File(file.getPath() + ".tmp");
        Request request = new Request.Builder().url(url).build();
        try (Response response = HttpClients.INSTANCE.client(TIMEOUT_MS).newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                AppLogger.INSTANCE.warn(TAG, "prefetch " + url + ": HTTP " + response.code(), null);
                return false;
            }
            file.getParentFile().mkdirs();
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            }
            return temp.renameTo(file);
        } catch (IOException | IllegalArgumentException e) {
            AppLogger.INSTANCE.warn(TAG, "prefetch " + url + " failed", e);
            temp.delete();
            return false;
        }
    }

    /**
     * Starts {@link #prefetch} in the background.
     */
    public static void preload(Context context, String url) {
        final Context appContext = context.getApplicationContext();
        HttpClients.INSTANCE.io().execute(() -> prefetch(appContext, url));
    }

    /**
     * Hands the drawable named by {@code icon} (a bundled drawable or a URL) to the callback, or
     * null when it can't be had. Downloads run in the background and call back there.
     */
    public static void loadDrawable(Context context, String icon, Function1<Object, Object> callback) {
        int id = getDrawableId(context, icon);
        if (id != 0) {
            callback.invoke(ContextCompat.getDrawable(context, id));
            return;
        }
        final Context appContext = context.getApplicationContext();
        HttpClients.INSTANCE.io().execute(() -> {
            Drawable drawable = prefetch(appContext, icon)
                    ? Drawable.createFromPath(getCacheFile(appContext, icon).getPath()) : null;
            callback.invoke(drawable);
        });
    }
}
