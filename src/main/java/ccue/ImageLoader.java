/*
 * Each public load method builds a Glide request and hands it to into, which adds the optional
 * callback and starts loading into the view. URL loads go through source first, which swaps in the
 * file ResourceUtils downloaded for that URL when it exists, so cached images load without the
 * network. loadBitmap is the one blocking call, and it skips both source and the callback.
 */
package ccue;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Loads images by URL into views with Glide, from the downloaded copy when there is one. Callbacks get {@code true} once the image is shown,
 * {@code false} when it failed.
 */
public final class ImageLoader {
    private ImageLoader() {
    }

    /**
     * Same as the three-argument loadImage; it does not decode GIFs.
     */
    public static void load(ImageView imageView, String url, @Nullable Function1<Object, Unit> callback) {
        loadImage(imageView, url, callback);
    }

    public static void loadImage(ImageView imageView, String url) {
        loadImage(imageView, url, null);
    }

    public static void loadImage(ImageView imageView, String url, @Nullable Function1<Object, Unit> callback) {
        into(Glide.with(imageView).load(source(imageView, url)), imageView, callback);
    }

    public static void loadGif(ImageView imageView, String url, @Nullable Function1<Object, Unit> callback) {
        into(Glide.with(imageView).asGif().load(source(imageView, url)), imageView, callback);
    }

    /**
     * The copy kept by {@link ResourceUtils} when there is one, else the URL.
     */
    private static Object source(ImageView imageView, String url) {
        // A null URL goes to Glide as it is, because looking up its cache file would call hashCode
        // on null.
        return url != null && ResourceUtils.isCached(imageView.getContext(), url)
                ? ResourceUtils.getCacheFile(imageView.getContext(), url) : url;
    }

    public static void loadImage(ImageView imageView, Uri uri, @Nullable Function1<Object, Unit> callback) {
        into(Glide.with(imageView).load(uri), imageView, callback);
    }

    public static void loadResource(ImageView imageView, int resId) {
        into(Glide.with(imageView).load(resId), imageView, null);
    }

    /**
     * Blocking: the image at url as a bitmap of width x height.
     */
    public static Bitmap loadBitmap(Context context, String url, int width, int height) throws Exception {
        // get() waits for the result, so this must run off the main thread; a failed load is
        // thrown as the exception that get raises.
        return Glide.with(context).asBitmap().load(url).submit(width, height).get();
    }

    public static void clearMemory(Context context) {
        Glide.get(context).clearMemory();
    }

    private static <T> void into(RequestBuilder<T> request, ImageView imageView, @Nullable final Function1<Object, Unit> callback) {
        // With no callback, no listener is added and the request goes out unchanged.
        if (callback != null) {
            request = request.listener(new RequestListener<T>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<T> target, boolean isFirstResource) {
                    callback.invoke(false);
                    // Returning false lets Glide carry on as usual in both the failure and the
                    // ready case, so the callback only observes.
                    return false;
                }

                @Override
                public boolean onResourceReady(T resource, Object model, Target<T> target, DataSource dataSource, boolean isFirstResource) {
                    callback.invoke(true);
                    return false;
                }
            });
        }
        request.into(imageView);
    }
}
