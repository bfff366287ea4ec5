/*
 * Saves images and videos into the device's shared media collection through MediaStore. For
 * images, saveImage uses the legacy insertImage call before Android Q; from Q on, it inserts a
 * record under Pictures/<app name> and writes a JPEG compressed from the decoded source file into
 * it. For videos, saveVideo inserts a record first and returns. A background IO coroutine then
 * copies the file into that record and, on Q and later, clears its pending flag. When writing
 * fails, both scoped images and videos delete the record they created.
 */
package ccue

import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import com.selrodor.cue.R
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object MediaUtils {
    /**
     * Shared by every createFileName call; the timestamp follows the default locale and time zone,
     * down to milliseconds.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS")

    fun createFileName(
        extension: String,
        isTemp: Boolean
    ): String {

        val date = Date()
        val tempSuffix = if (isTemp) "-tmp" else ""

        // The extension must carry its own dot, e.g. ".mp4" with isTemp true gives
        // "cue-<timestamp>-tmp.mp4".
        return "cue-${dateFormat.format(date)}${tempSuffix}${extension}"
    }

    private fun createVideoValues(context: Context, fileName: String) = ContentValues().apply {
        put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
        put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4")

        // on Android Q+, also set the relative path and the is_pending flag
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            put(
                MediaStore.MediaColumns.RELATIVE_PATH,
                getRelativePath(context, Environment.DIRECTORY_MOVIES)
            )
            // A pending item stays hidden from other apps until saveVideo resets this to 0 after
            // the copy.
            put(MediaStore.Video.Media.IS_PENDING, 1)
        }
    }

    private fun createImageValues(context: Context, fileName: String) = ContentValues().apply {
        put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
        put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")

        // RELATIVE_PATH exists only from Android Q; these values are built only by
        // insertImageScoped, which saveImage calls only on Q and later.
        put(
            MediaStore.MediaColumns.RELATIVE_PATH,
            getRelativePath(context, Environment.DIRECTORY_PICTURES)
        )
    }

    private fun insertVideoRecord(context: Context, values: ContentValues): Uri? {
        // VOLUME_EXTERNAL_PRIMARY is only available from Android Q, so older versions use the
        // generic external URI.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            context.contentResolver.insert(
                MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY),
                values
            )
        } else {
            context.contentResolver.insert(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                values
            )
        }
    }

    // e.g. "Movies/<app name>/"
    private fun getRelativePath(context: Context, directory: String): String {
        return "$directory/${context.getString(R.string.app_name)}/"
    }

    @Throws(FileNotFoundException::class)
    fun saveImage(
        context: Context,
        imagePath: String,
        description: String?
    ): Uri? {
        // Produces "cue-<timestamp>.jpg", used as the title on the legacy path and as the display
        // name on the scoped path.
        val title = createFileName(".jpg", false)

        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            insertImageScoped(context, imagePath, title)
        } else {
            insertImageLegacy(context.contentResolver, imagePath, title, description)
        }
    }

    private fun insertImageLegacy(
        resolver: ContentResolver,
        imagePath: String,
        title: String,
        description: String?
    ): Uri? {
        // insertImage gives back the new item's URI as a string, or null when it could not store
        // the image.
        val result = MediaStore.Images.Media.insertImage(resolver, imagePath, title, description)
        return if (result == null) {
            AppLogger.error("CUEMediaUtils", "Failed to save image with path: $imagePath")
            null
        } else {
            Uri.parse(result)
        }
    }

    private fun insertImageScoped(
        context: Context,
        imagePath: String,
        fileName: String
    ): Uri? {
        var outputUri: Uri? = null
        val resolver = context.contentResolver

        val values = createImageValues(context, fileName)

        return try {
            // Throwing here sends a failed insert into the catch while outputUri is still null, so
            // nothing is deleted.
            outputUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
                ?: throw IOException("Failed to create new MediaStore record.")

            resolver.openOutputStream(outputUri).use { outputStream ->
                writeBitmapJpeg(outputStream, imagePath)
            }

            outputUri
        } catch (e: Exception) {
            AppLogger.error("CUEMediaUtils", "Failed to save image with path: $imagePath", e)
            // Removes the record created before the failure so no empty entry stays in the
            // collection.
            outputUri?.let { resolver.delete(it, null, null) }
            null
        } finally {
            // Runs on success and on failure, so the source file is gone either way; the legacy
            // path leaves it in place.
            File(imagePath).delete()
        }
    }

    fun saveVideo(
        context: Context,
        filePath: String?,
        fileName: String
    ) {
        // A null path returns quietly, with no record created and nothing logged.
        if (filePath == null) {
            return
        }

        val values = createVideoValues(context, fileName)

        // Returns before the copy finishes; the copy runs on an IO scope not bound to the caller,
        // so the caller cannot await it. A failed copy is logged and its record deleted.
        insertVideoRecord(context, values)?.also { mediaUri ->
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    // Opens the record for writing; use closes the descriptor once copyFile
                    // returns.
                    context.contentResolver.openFileDescriptor(mediaUri, "w")?.use {
                        copyFile(it, filePath)
                    }

                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                        // The same values object still holds name, type and path, so it is cleared
                        // first and the update only changes IS_PENDING.
                        values.clear()
                        values.put(MediaStore.Video.Media.IS_PENDING, 0)
                        context.contentResolver.update(mediaUri, values, null, null)
                    }
                } catch (e: Exception) {
                    AppLogger.error("CUEMediaUtils", "Failed to save video for file: $filePath", e)
                    context.contentResolver.delete(mediaUri, null, null)
                }
            }
        } ?: AppLogger.error("CUEMediaUtils", "Failed to save video for file: $filePath")
    }

    /**
     * Both thrown IOExceptions and any exception from a failed decode reach the catch in
     * insertImageScoped, which deletes the record.
     */
    private fun writeBitmapJpeg(
        outputStream: OutputStream?,
        imagePath: String
    ) {
        if (outputStream == null) {
            throw IOException("Failed to open output stream.")
        }

        val bitmap = BitmapFactory.decodeFile(imagePath)
        // Quality 95 on the 0–100 JPEG scale; compress returns false rather than throwing when
        // writing fails.
        val compressed = bitmap.compress(Bitmap.CompressFormat.JPEG, 95, outputStream)
        if (!compressed) {
            throw IOException("Failed to save bitmap.")
        }
    }

    /**
     * Streams the file in 8 KB chunks into the descriptor; both streams are closed by use even
     * when a read or write throws.
     */
    private suspend fun copyFile(parcelFileDescriptor: ParcelFileDescriptor, filePath: String) =
        withContext(Dispatchers.IO) {
            FileOutputStream(parcelFileDescriptor.fileDescriptor).use { output ->
                val file = File(filePath)
                file.inputStream().use { input ->
                    val buffer = ByteArray(8192)
                    var byteRead: Int
                    // read returns -1 at end of file, ending the loop; each pass writes only the
                    // bytes actually read, so a short final chunk is copied exactly.
                    while (input.read(buffer).also { byteRead = it } > 0) {
                        output.write(buffer, 0, byteRead)
                    }
                }
            }
        }
}
