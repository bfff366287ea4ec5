package ccue;

import android.content.Context;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.selrodor.cue.R;
import com.selrodor.live.repository.worker.CUEShareWorker;

import java.util.concurrent.TimeUnit;

/**
 * Enqueues the upload of a photo to the video board, tagged with the device id.
 */
public final class ShareScheduler {
    public static final ShareScheduler INSTANCE = new ShareScheduler();

    /**
     * @param data         path of the JPEG to send
     * @param delaySeconds wait before the upload starts
     */
    public final void schedule(Context context, String deviceId, int serviceId, String data, int tryCount, int delaySeconds) {
        Data input = new Data.Builder()
                .putString("arg:data", data)
                .putString("arg:mime", "image/jpeg")
                .putString("arg:serviceId", String.valueOf(serviceId))
                .putInt("arg:try", tryCount)
                .putString("arg:url", context.getString(R.string.cue_video_board_url))
                .build();
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(CUEShareWorker.class)
                .setInputData(input)
                .addTag(deviceId)
                .setInitialDelay(delaySeconds, TimeUnit.SECONDS)
                .build();
        WorkManager.getInstance(context).enqueue(request);
    }
}
