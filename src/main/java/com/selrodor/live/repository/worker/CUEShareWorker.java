/*
 * Uploads a shared photo as JSON to a URL given in the work request, making up to three attempts.
 * doWork hands sendPhoto to a background executor and reports success at once, so retries are not
 * left to WorkManager. sendPhoto reads the service id, URL, data, MIME type and try counter from
 * input data, and buildRequest encodes the photo and posts it synchronously. On a non-200 reply or
 * an exception, scheduleRetry enqueues a new request through ShareScheduler with the counter
 * raised by one.
 */
package com.selrodor.live.repository.worker;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import ccue.PhotoEncoder;
import okhttp3.Request;
import ccue.AppLogger;
import okhttp3.RequestBody;
import ccue.HttpClients;
import ccue.AppExecutors;
import ccue.ShareScheduler;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import okhttp3.Response;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.text.StringsKt;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public final class CUEShareWorker extends Worker {
    public static final Companion COMPANION = new Companion(null);

    public final Context context;
    public final Gson gson;


    public CUEShareWorker(Context appContext, WorkerParameters workerParams) {
        super(appContext, workerParams);

        Intrinsics.checkNotNullParameter(appContext, "appContext");
        Intrinsics.checkNotNullParameter(workerParams, "workerParams");

        this.context = appContext;
        this.gson = new Gson();

        // Runs before doWork, which takes its background executor from AppExecutors.getInstance().
        AppExecutors.init();
    }

    public final String getData() {
        return getInputData().getString("arg:data");
    }

    public final String getMime() {
        return getInputData().getString("arg:mime");
    }

    public final String getServiceId() {
        return getInputData().getString("arg:serviceId");
    }

    public final String getDeviceId() {
        // WorkManager also tags each request with the worker's class name, which is no device id.
        Set tags = new HashSet<>(getTags());
        tags.remove(CUEShareWorker.class.getName());
        Intrinsics.checkNotNullExpressionValue(tags, "getTags(...)");
        // The tags are in a HashSet, so with several remaining tags the one picked has no fixed
        // order; with none, the photo data string is returned, or an empty string if that is
        // missing too.
        String tag = (String) CollectionsKt.firstOrNull(tags);
        return tag == null ? getData() != null ? getData() : "" : tag;
    }

    /**
     * Zero-based attempt counter; a request without it counts as the first attempt.
     */
    public final int getTryCount() {
        return getInputData().getInt("arg:try", 0);
    }

    public final String getUrl() {
        return getInputData().getString("arg:url");
    }

    @Override
    public ListenableWorker.Result doWork() {
        // The upload runs off the worker's thread and success is returned before it finishes, so a
        // failed upload never makes WorkManager retry this request.
        AppExecutors.getInstance().getBackgroundExecutor().execute(() -> sendPhoto(this));
        return ListenableWorker.Result.success();
    }

    public static final void sendPhoto(CUEShareWorker worker) {
        Intrinsics.checkNotNullParameter(worker, "this$0");

        // Work with no input data, or missing any of the four required fields, is dropped without
        // a retry.
        if (worker.getInputData().getKeyValueMap().isEmpty()) {
            return;
        }

        int tryCount = worker.getTryCount();
        String serviceId = worker.getServiceId();
        String url = worker.getUrl();
        String data = worker.getData();
        String photoType = worker.getMime();
        if (serviceId == null || url == null || data == null || photoType == null) {
            return;
        }

        try {
            AppLogger.INSTANCE.log("CUEShareService", "Attempt to send a photo #" + tryCount, null);

            Response response = worker.buildRequest(serviceId, url, photoType, data);
            // A null response means the photo could not be encoded; that case is also dropped
            // without a retry.
            if (response == null) {
                return;
            }
            // Closing releases the body; the status code and message read below come from the
            // response line and stay available.
            response.close();
            if (!response.isSuccessful() || response.code() != 200) {
                // With a limit of three, a failure at attempt 0 retries as 1 and a failure at 1
                // retries as 2; a failure at 2 gives 3 >= 3 and is logged and skipped.
                if (tryCount + 1 >= 3) {
                    AppLogger.INSTANCE.log("CUEShareService", "Sending photo failed. Skip: " + response.message(), null);
                    return;
                }

                AppLogger.INSTANCE.log("CUEShareService", "Sending photo failed. Retry " + tryCount + ": " + response.message(), null);
                worker.scheduleRetry(tryCount);
                return;
            }

            AppLogger.INSTANCE.log("CUEShareService", "Photo has been successfully sent to video board", null);
        } catch (Exception e) {
            // Exceptions also go through scheduleRetry, which applies the same limit of three
            // attempts.
            AppLogger.INSTANCE.error("CUEShareService", "Sending photo failed. Retry " + tryCount, e);
            worker.scheduleRetry(tryCount);
        }
    }


    public final Response buildRequest(String serviceId, String url, String photoType, String data) throws IOException {
        String photoBytes = PhotoEncoder.encode(data);
        if (photoBytes == null) {
            return null;
        }

        // The device-id sent is a fresh random value per request: a UUID without hyphens (32 hex
        // characters) cut to its first 15, independent of getDeviceId.
        String deviceId = UUID.randomUUID().toString();
        Intrinsics.checkNotNullExpressionValue(deviceId, "toString(...)");
        deviceId = StringsKt.replace(deviceId, "-", "", false).substring(0, 15);
        Intrinsics.checkNotNullExpressionValue(deviceId, "this as java.lang.String\u2026ing(startIndex, endIndex)");

        PhotoBody body = new PhotoBody(serviceId, deviceId, photoBytes, photoType);
        Request request = new Request.Builder().post(RequestBody.create(HttpClients.INSTANCE.jsonMediaType(), gson.toJson(body)))
                        .url(url)
                    .build();

        // Executes the call synchronously on the calling background thread, using a client built
        // with the value 120000.
        return HttpClients.INSTANCE.client(120000).newCall(request).execute();
    }

    public final void scheduleRetry(int tryCount) {
        // Same cutoff as sendPhoto, so no call schedules beyond the third attempt.
        if (tryCount + 1 >= 3) return;

        String deviceId = getDeviceId();
        int serviceIdNum = 0;
        String serviceIdText = getServiceId();
        if (serviceIdText != null) {
            // The service id is parsed as decimal text for ShareScheduler's integer parameter;
            // with no service id, 0 is passed.
            serviceIdNum = Integer.parseInt(serviceIdText);
        }
        String data = getData();
        Intrinsics.checkNotNull(data);
        // The new request carries the same data and the device tag from getDeviceId, with the
        // counter from input data raised by one.
        ShareScheduler.INSTANCE.schedule(context, deviceId, serviceIdNum, data, getTryCount() + 1, 5);
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public Companion() {
        }
    }

    /**
     * {
     * "service-id": <string>
     * "device-id": <string>
     * "photo-bytes": <string>
     * "photo-type": <string>
     * }
     */
    public static final class PhotoBody {
        /**
         * Gson writes each field under the hyphenated key in its annotation, giving the JSON shape
         * shown above.
         */
        @SerializedName("service-id")
        private final String serviceId;
        @SerializedName("device-id")
        private final String deviceId;
        @SerializedName("photo-bytes")
        private final String photoBytes;
        @SerializedName("photo-type")
        private final String photoType;

        public PhotoBody(String serviceId, String deviceId, String photo, String photoType) {
            Intrinsics.checkNotNullParameter(serviceId, "serviceId");
            Intrinsics.checkNotNullParameter(deviceId, "deviceId");
            Intrinsics.checkNotNullParameter(photo, "photo");
            Intrinsics.checkNotNullParameter(photoType, "photoType");

            this.serviceId = serviceId;
            this.deviceId = deviceId;
            this.photoBytes = photo;
            this.photoType = photoType;
        }

        /**
         * Value equality over all four fields, consistent with hashCode, which combines the same
         * fields with the multiplier 31.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            } else if (!(obj instanceof PhotoBody)) {
                return false;
            } else {
                PhotoBody photoBody = (PhotoBody) obj;
                if (!Intrinsics.areEqual(this.serviceId, photoBody.serviceId)) {
                    return false;
                } else if (!Intrinsics.areEqual(this.deviceId, photoBody.deviceId)) {
                    return false;
                } else if (!Intrinsics.areEqual(this.photoBytes, photoBody.photoBytes)) {
                    return false;
                } else if (!Intrinsics.areEqual(this.photoType, photoBody.photoType)) {
                    return false;
                } else {
                    return true;
                }
            }
        }

        @Override
        public int hashCode() {
            int result = this.serviceId.hashCode();
            result = 31 * result + this.deviceId.hashCode();
            result = 31 * result + this.photoBytes.hashCode();
            result = 31 * result + this.photoType.hashCode();
            return result;
        }

        @Override
        public String toString() {
            // The text includes the full encoded photo, so it can be very long.
            return "PhotoBody(serviceId=" + this.serviceId + ", deviceId=" + this.deviceId + ", photo=" + this.photoBytes + ", photoType=" + this.photoType + ")";
        }
    }
}
