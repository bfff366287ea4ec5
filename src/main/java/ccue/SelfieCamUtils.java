/*
 * Turns captured photos into saved JPEGs and launches the intents that view, share or browse them.
 * saveEditedPhoto runs loadRotatedBitmap to crop, rotate and mirror the photo, draws an overlay
 * from either an app resource or ImageLoader, and writes the result through createOutputFile and
 * BitmapUtils.saveToFile. savePhotoBytes takes raw camera bytes down a similar path: it rotates
 * them, optionally mirrors them, then saves. savePicture and exportVideo hand files on to
 * MediaUtils, and scanMedia registers a path with the media scanner. The static helpers keep no
 * shared mutable state.
 */
package ccue;

import androidx.core.content.ContextCompat;
import com.selrodor.cue.R;
import kotlin.jvm.internal.Intrinsics;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;

import androidx.core.app.ShareCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileNotFoundException;

public final class SelfieCamUtils {
    /**
     * Shared instance for calling openUrl, viewPicture and sharePicture, which are instance
     * methods.
     */
    public static final SelfieCamUtils INSTANCE = new SelfieCamUtils();

    /**
     * Result of savePhotoBytes: the saved file's URI, the pixel size of the bitmap as written, and
     * the rotation that was undone; equals compares all four fields.
     */
    public static final class SavedImage {
        public final Uri uri;
        public final int width;
        public final int height;
        public final int rotation;

        public SavedImage(Uri uri, int width, int height, int rotation) {
            Intrinsics.checkNotNullParameter(uri, "uri");
            this.uri = uri;
            this.width = width;
            this.height = height;
            this.rotation = rotation;
        }

        public final Uri getUri() {
            return this.uri;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof SavedImage)) {
                return false;
            }
            SavedImage savedImage = (SavedImage) obj;
            return Intrinsics.areEqual(this.uri, savedImage.uri) && this.width == savedImage.width && this.height == savedImage.height && this.rotation == savedImage.rotation;
        }

        @Override
        public int hashCode() {
            // Combines the same four fields that equals compares, using the usual 31 multiplier,
            // so equal images get equal hashes.
            return (((((this.uri.hashCode() * 31) + Integer.hashCode(this.width)) * 31) + Integer.hashCode(this.height)) * 31) + Integer.hashCode(this.rotation);
        }

        @Override
        public String toString() {
            return "Image(uri=" + this.uri + ", width=" + this.width + ", height=" + this.height + ", rotation=" + this.rotation + ")";
        }
    }

    /**
     * Result of loadRotatedBitmap: the cropped, upright, mirrored bitmap plus the intended output
     * width and height, which saveEditedPhoto uses to size the overlay.
     */
    public static final class GeneratedBitmap {
        public final Bitmap bitmap;
        public final int width;
        public final int height;

        public GeneratedBitmap(Bitmap bitmap, int width, int height) {
            Intrinsics.checkNotNullParameter(bitmap, "bitmap");
            this.bitmap = bitmap;
            this.width = width;
            this.height = height;
        }

        public final Bitmap getBitmap() {
            return this.bitmap;
        }

        public final int getHeight() {
            return this.height;
        }

        public final int getWidth() {
            return this.width;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof GeneratedBitmap)) {
                return false;
            }
            GeneratedBitmap generatedBitmap = (GeneratedBitmap) obj;
            return Intrinsics.areEqual(this.bitmap, generatedBitmap.bitmap) && this.width == generatedBitmap.width && this.height == generatedBitmap.height;
        }

        @Override
        public int hashCode() {
            return (((this.bitmap.hashCode() * 31) + Integer.hashCode(this.width)) * 31) + Integer.hashCode(this.height);
        }

        @Override
        public String toString() {
            return "GeneratedBitmap(bitmap=" + this.bitmap + ", outputWidth=" + this.width + ", outputHeight=" + this.height + ")";
        }
    }

    public static final GeneratedBitmap loadRotatedBitmap(Uri photo, int rotation, int aspectWidth, int aspectHeight) {
        // Decodes the whole file at full resolution from the URI's path; a file that is missing or
        // cannot be decoded yields null, and the method then returns null.
        Bitmap decoded = BitmapFactory.decodeFile(photo.getPath(), new BitmapFactory.Options());
        if (decoded == null) {
            return null;
        }
        int width = decoded.getWidth();
        int height = decoded.getHeight();
        // When a 90 or 270 rotation applies to a wider-than-tall source, the sensor image lies
        // sideways, so the axes are swapped to describe the upright picture; e.g. 4000x3000 at 90
        // becomes 3000 wide by 4000 tall.
        boolean isLandscape = (rotation == 90 || rotation == 270) && width > height;
        int rotatedWidth = isLandscape ? height : width;
        int rotatedHeight = isLandscape ? width : height;
        AppLogger.INSTANCE.debug("SelfieCamUtils", "Initial photo size: " + width + "x" + height + " rotation=" + rotation, null);
        // Divides first, then multiplies: rotatedWidth 600 with aspect 3:4 gives (600/3)*4 =
        // 800. aspectWidth must be non-zero, and the result must not exceed rotatedHeight for the
        // crop to fit.
        int outputHeight = (rotatedWidth / aspectWidth) * aspectHeight;
        // Evaluates to zero, so the crop spans the full upright width and is centred only
        // vertically.
        int offsetX = (rotatedWidth - rotatedWidth) / 2;
        // Centres the crop on the upright height: for 3000x4000 upright with aspect 1:1,
        // outputHeight is 3000 and offsetY is (4000-3000)/2 = 500.
        int offsetY = (rotatedHeight - outputHeight) / 2;
        AppLogger.INSTANCE.debug("SelfieCamUtils", "Source size: " + width + "x" + height + " rotation=" + rotation, null);
        AppLogger.INSTANCE.debug("SelfieCamUtils", "Rotated size: " + rotatedWidth + "x" + rotatedHeight, null);
        AppLogger.INSTANCE.debug("SelfieCamUtils", "Output size: " + rotatedWidth + "x" + outputHeight, null);
        AppLogger.INSTANCE.debug("SelfieCamUtils", "Offset: " + offsetX + "x" + offsetY, null);
        Matrix matrix = new Matrix();
        // Undoing the capture rotation and then flipping horizontally gives an upright, mirrored
        // result.
        matrix.postRotate(-(float) rotation);
        matrix.postScale(-1.0f, 1.0f);
        // In the landscape case the decoded bitmap is still sideways, so the source rectangle
        // swaps its axes, with offsetY along x and outputHeight as its width. For 4000x3000 at 90
        // with aspect 1:1 this takes x 500 to 3500 and y 0 to 3000, and the matrix then turns the
        // crop upright.
        Bitmap edited = isLandscape ? Bitmap.createBitmap(decoded, offsetY, offsetX, outputHeight, rotatedWidth, matrix, true) : Bitmap.createBitmap(decoded, offsetX, offsetY, rotatedWidth, outputHeight, matrix, true);
        Intrinsics.checkNotNull(edited);
        // Only the cropped copy survives; the decoded bitmap must not be used after this.
        decoded.recycle();
        return new GeneratedBitmap(edited, rotatedWidth, outputHeight);
    }

    /**
     * Returns a file named by MediaUtils inside the CUELive folder under the app's files
     * directory, creating the folder if it is absent. Only the folder is created, not the file.
     * Returns null when the folder neither exists nor can be made.
     */
    public static final File createOutputFile(Context context, String extension, boolean isPublic) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(extension, "extension");
        File file = new File(context.getFilesDir(), "CUELive");
        if (file.exists() || file.mkdirs()) {
            return new File(file, MediaUtils.INSTANCE.createFileName(extension, isPublic));
        }
        return null;
    }

    public static final void scanMedia(Context context, String file) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(file, "file");
        // The MIME type array is null, so the scanner infers the type itself; the completion
        // callback only logs the outcome.
        MediaScannerConnection.scanFile(context, new String[]{file}, null, (scannedPath, uri) -> logScanResult(scannedPath, uri));
    }

    /**
     * Completion callback for scanMedia; uri is logged without a null check because the scanner
     * can report no URI.
     */
    public static final void logScanResult(String path, Uri uri) {
        Intrinsics.checkNotNullParameter(path, "path");
        AppLogger.INSTANCE.info("SelfieCamUtils", "Scanned " + path + ":", null);
        AppLogger.INSTANCE.info("SelfieCamUtils", "-> uri=" + uri, null);
    }

    /**
     * Crops and rotates the photo, draws the overlay named by src over it, and saves a JPEG. A
     * null src saves without an overlay. Returns null when the photo cannot be decoded, no output
     * file can be made or the overlay fails to load.
     */
    public static final Uri saveEditedPhoto(Context context, Uri photo, String src, int rotation, int aspectWidth, int aspectHeight) {
        Drawable drawable;
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(photo, "photo");
        // Every crop or decode failure ends the save at this point, before any output file is
        // chosen.
        GeneratedBitmap generated = loadRotatedBitmap(photo, rotation, aspectWidth, aspectHeight);
        if (generated == null) {
            return null;
        }
        Bitmap bitmap = generated.getBitmap();
        // Without an overlay, the cropped bitmap is written unchanged.
        if (src == null) {
            File outputFile = createOutputFile(context, ".jpg", true);
            if (outputFile == null) {
                return null;
            }
            return BitmapUtils.saveToFile(bitmap, outputFile);
        }
        // The canvas draws into the cropped bitmap itself, so the overlay ends up in the saved
        // JPEG.
        Canvas canvas = new Canvas(bitmap);
        int idRef = ResourceUtils.getResourceId(context, src);
        // A positive id means src resolved to an app resource; any other value sends src to
        // ImageLoader.
        if (idRef > 0) {
            Drawable overlayDrawable = ContextCompat.getDrawable(context, idRef);
            Intrinsics.checkNotNull(overlayDrawable);
            drawable = overlayDrawable;
            Intrinsics.checkNotNull(drawable);
        } else {
            try {
                // The overlay is loaded at the crop size, which matches the bounds set below.
                Bitmap overlay = ImageLoader.loadBitmap(context, src, generated.getWidth(), generated.getHeight());
                drawable = new BitmapDrawable(context.getResources(), overlay);
            } catch (Throwable e) {
                Analytics.reportException(context, "Fail to read datasource: " + src, e);
                e.printStackTrace();
                return null;
            }
        }
        // Stretches the overlay to cover the whole crop, whatever its own aspect ratio.
        drawable.setBounds(0, 0, generated.getWidth(), generated.getHeight());
        drawable.draw(canvas);
        File outputFile = createOutputFile(context, ".jpg", true);
        if (outputFile == null) {
            return null;
        }
        return BitmapUtils.saveToFile(bitmap, outputFile);
    }

    /**
     * Decodes raw camera bytes, undoes rotation, optionally mirrors the image and saves it as a
     * JPEG; the size returned is measured after these steps. Returns null if no output file can be
     * made, decoding fails or saving fails.
     */
    public static final SavedImage savePhotoBytes(Context context, byte[] photo, int rotation, boolean useMirrorEffect) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(photo, "photo");
        // The output file is chosen before decoding, so a decode failure may still leave a newly
        // created CUELive folder behind.
        File outputFile = createOutputFile(context, ".jpg", true);
        if (outputFile == null) {
            return null;
        }
        Bitmap decoded = BitmapFactory.decodeByteArray(photo, 0, photo.length);
        if (decoded == null) {
            // Undecodable bytes are reported to analytics rather than thrown.
            Analytics.reportError(context, "Fail to decode image");
            return null;
        }
        Bitmap bitmap = BitmapUtils.rotate(decoded, -(float) rotation);
        // Mirroring applies only when useMirrorEffect is true; false keeps the rotated image
        // unchanged.
        if (useMirrorEffect) {
            Intrinsics.checkNotNull(bitmap);
            bitmap = BitmapUtils.mirror(bitmap);
        }
        AppLogger.INSTANCE.info("SelfieCamUtils", "Save photo: " + bitmap.getWidth() + "x" + bitmap.getHeight(), null);
        Intrinsics.checkNotNull(bitmap);
        Uri savedUri = BitmapUtils.saveToFile(bitmap, outputFile);
        if (savedUri == null) {
            return null;
        }
        return new SavedImage(savedUri, bitmap.getWidth(), bitmap.getHeight(), rotation);
    }

    /**
     * Hands the URI's file path and the description to MediaUtils.saveImage and returns the URI it
     * gives back. A missing path or a null result is reported to analytics and returns null;
     * FileNotFoundException is logged instead of being thrown.
     */
    public static final Uri savePicture(Context context, Uri picture, String description) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(picture, "picture");
        try {
            String path = picture.getPath();
            if (path == null) {
                Analytics.reportError(context, "Fail to save picture: " + picture);
                return null;
            }
            Uri savedUri = MediaUtils.INSTANCE.saveImage(context, path, description);
            if (savedUri == null) {
                Analytics.reportError(context, "Fail to save picture: " + picture);
                return null;
            }
            return savedUri;
        } catch (FileNotFoundException e) {
            AppLogger.INSTANCE.error("SelfieCamUtils", "Can't save picture: " + picture, e);
            return null;
        }
    }

    /**
     * Passes path through to MediaUtils.saveVideo without a check; only context and fileName are
     * checked for null.
     */
    public static final void exportVideo(Context context, String path, String fileName) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(fileName, "fileName");
        MediaUtils.INSTANCE.saveVideo(context, path, fileName);
    }

    public final void openUrl(Context context, String url) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(url, "url");
        // No FLAG_ACTIVITY_NEW_TASK is added, so starting from a context that is not an activity
        // would throw.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public final void viewPicture(Context context, Uri picture) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(picture, "picture");
        AppLogger.INSTANCE.debug("SelfieCamUtils", "Media URI: " + picture, null);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(picture, "image/jpg");
        // NEW_TASK lets a context that is not an activity start the viewer, and the read grant
        // lets the viewer open the URI without holding its own permission.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    /**
     * Shares the picture through a chooser and returns the URI that was put in the share intent.
     * Returns null only when the picture URI has no path.
     */
    public final Uri sharePicture(Fragment fragment, Uri picture, String subject, String text, int requestCode) {
        Intrinsics.checkNotNullParameter(fragment, "fragment");
        Intrinsics.checkNotNullParameter(picture, "picture");
        Context context = fragment.requireContext();
        Intrinsics.checkNotNullExpressionValue(context, "requireContext(...)");
        String encodedPath = picture.getEncodedPath();
        Uri uri = null;
        if (encodedPath == null) {
            Analytics.reportError(context, "Invalid saved picture path: " + picture);
            return null;
        }
        File file = new File(encodedPath);
        try {
            // The authority is the package name plus .cue.provider and must match a FileProvider
            // declared for the app; getUriForFile throws IllegalArgumentException when the file
            // lies outside that provider's configured paths.
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".cue.provider", file);
        } catch (IllegalArgumentException e) {
            Analytics.reportException(fragment.requireContext(), "Fail to generate file path from a provider: " + picture, e);
        }
        // Fall back to a plain file URI when the provider cannot serve the file
        if (uri == null) {
            uri = Uri.fromFile(file);
        }
        AppLogger.INSTANCE.debug("SelfieCamUtils", "Picture public URI: " + uri, null);
        // The chooser is started for a result, so the fragment gets requestCode back when sharing
        // ends; the read grant lets the chosen app open the provider URI.
        Intent intent = ShareCompat.IntentBuilder.from(fragment.requireActivity()).setType("image/jpg").setSubject(subject).setText(text).setStream(uri)
                .setChooserTitle(R.string.selfie_cam_share_action_title).createChooserIntent().setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intrinsics.checkNotNullExpressionValue(intent, "setFlags(...)");
        fragment.startActivityForResult(intent, requestCode);
        return uri;
    }
}
