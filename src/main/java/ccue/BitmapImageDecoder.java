/*
 * Turns a platform ImageDecoder source into a bitmap resource. decode and handles take an untyped
 * model, cast it to ImageDecoder.Source, and hand it to decodeSource and isSupported. decodeSource
 * passes the requested size and options to DefaultOnHeaderDecodedListener and, at verbose level,
 * logs the decoded size against the requested one. It then wraps the bitmap together with this
 * decoder's pool.
 */
package ccue;

import android.util.Log;

import java.io.IOException;

public final class BitmapImageDecoder implements ResourceDecoder {
    public final BitmapPool pool = new BitmapPoolAdapter();

    @Override
    public Resource decode(Object model, int width, int height, Options options) throws IOException {
        // A model that is not an ImageDecoder.Source throws ClassCastException here, and likewise
        // in handles.
        return decodeSource((android.graphics.ImageDecoder.Source) model, width, height, options);
    }

    @Override
    public boolean handles(Object model, Options options) {
        return isSupported((android.graphics.ImageDecoder.Source) model, options);
    }

    public Resource decodeSource(android.graphics.ImageDecoder.Source source, int outWidth, int outHeight, Options options) throws IOException {
        android.graphics.Bitmap bitmapDecodeBitmap = android.graphics.ImageDecoder.decodeBitmap(source, new DefaultOnHeaderDecodedListener(outWidth, outHeight, options));
        if (Log.isLoggable("BitmapImageDecoder", 2)) {
            Log.v("BitmapImageDecoder", "Decoded [" + bitmapDecodeBitmap.getWidth() + "x" + bitmapDecodeBitmap.getHeight() + "] for [" + outWidth + "x" + outHeight + "]");
        }
        return new BitmapResource(bitmapDecodeBitmap, this.pool);
    }

    public boolean isSupported(android.graphics.ImageDecoder.Source source, Options options) {
        return true;
    }
}
