/*
 * Saves bitmaps as JPEG files, rotates them and mirrors them. Rotation and mirroring return new
 * bitmaps built through a Matrix, except a rotation by a multiple of 360, which returns the input
 * itself.
 */
package ccue;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class BitmapUtils {
    /**
     * Saves the bitmap as a JPEG. Returns the file's uri, or null on failure.
     */
    public static Uri saveToFile(Bitmap bitmap, File file) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // When compress returns false, the method falls through to null just as it does on an
            // IOException; try-with-resources closes the stream in both cases.
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out)) {
                return Uri.fromFile(file);
            }
        } catch (IOException e) {
            AppLogger.INSTANCE.error("BitmapUtils", "Fail to save " + file, e);
        }
        return null;
    }

    public static Bitmap rotate(Bitmap bitmap, float degrees) {
        // For example, 720 or -360 leave a remainder of 0, so the same bitmap comes back with no
        // copy.
        if (degrees % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static Bitmap mirror(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        // Scaling x by -1 flips the image left to right; createBitmap with this matrix yields a
        // new bitmap of the same size.
        matrix.postScale(-1f, 1f);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
