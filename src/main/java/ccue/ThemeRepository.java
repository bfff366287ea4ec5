/*
 * Loads the CUE data for an API key on the HttpClients io executor and reports it through a new
 * LiveData on each call. A cached JSON file under cue_data is parsed and posted first. When there
 * is no cache or the call is forced, the server copy is downloaded, parsed, written to the cache
 * and posted. So one LiveData may receive two values: the cached one, then the served one. File
 * reads and writes share one static lock across all instances.
 */
package ccue;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.selrodor.cue.R;
import com.selrodor.live.model.CUEData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Loads the CUE data of an API key: the copy kept from the last load at once, then the server's
 * (always when forced, else only without a kept copy). When neither can be had, the LiveData gets
 * null.
 */
public class ThemeRepository {
    private static final String TAG = "ThemeRepository";
    /**
     * Timeout handed to HttpClients.client for the download.
     */
    private static final int TIMEOUT_MS = 30000;
    /**
     * Static, so instances created on different calls still take turns on the cache files.
     */
    private static final Object LOCK = new Object();
    private final Context context;
    private final Gson gson = new Gson();

    public ThemeRepository(Context context) {
        // Keeps the application context so a repository passed an activity does not hold that
        // activity.
        this.context = context.getApplicationContext();
    }

    public LiveData<CUEData> fetch(boolean force, String apiKey) {
        final MutableLiveData<CUEData> result = new MutableLiveData<>();
        HttpClients.INSTANCE.io().execute(() -> {
            // Any character other than a letter, digit, underscore or hyphen becomes an
            // underscore, so a key such as "a/b.c" names the single file a_b_c.json inside
            // cue_data.
            File file = new File(new File(context.getFilesDir(), "cue_data"), apiKey.replaceAll("[^A-Za-z0-9_-]", "_") + ".json");
            // A missing, unreadable or malformed file all yield null here, which counts as no
            // cache.
            CUEData kept = parse(read(file));
            if (kept != null) {
                result.postValue(kept);
            }
            // With a cache and force, the cached value was already posted and the served one
            // follows it.
            if (kept == null || force) {
                String json = download(apiKey);
                CUEData served = parse(json);
                if (served != null) {
                    // Written only after parsing succeeded, so a bad response never replaces a
                    // good cache.
                    write(file, json);
                    result.postValue(served);
                } else if (kept == null) {
                    result.postValue(null);
                }
            }
        });
        return result;
    }

    private String download(String apiKey) {
        try {
            // The key is URL-encoded and appended to the base URL taken from resources.
            String url = context.getString(R.string.cue_data_url) + URLEncoder.encode(apiKey, "UTF-8");
            Request request = new Request.Builder().url(url).build();
            try (Response response = HttpClients.INSTANCE.client(TIMEOUT_MS).newCall(request).execute()) {
                if (response.isSuccessful() && response.body() != null) {
                    return response.body().string();
                }
                // A non-success status or an empty body is logged with the code and falls through
                // to null.
                AppLogger.INSTANCE.warn(TAG, "data for the key refused: HTTP " + response.code(), null);
            }
        } catch (IOException e) {
            AppLogger.INSTANCE.warn(TAG, "data could not be loaded", e);
        }
        return null;
    }

    private CUEData parse(String json) {
        try {
            // Null input, from a missing file or a failed download, returns null without calling
            // Gson.
            return json != null ? gson.fromJson(json, CUEData.class) : null;
        } catch (JsonParseException e) {
            AppLogger.INSTANCE.warn(TAG, "bad data", e);
            return null;
        }
    }

    private static String read(File file) {
        synchronized (LOCK) {
            try {
                return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : null;
            } catch (IOException e) {
                return null;
            }
        }
    }

    private static void write(File file, String json) {
        synchronized (LOCK) {
            // Creates the cue_data folder on the first write.
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                AppLogger.INSTANCE.warn(TAG, "data not kept", e);
                // Removes a partly written file so the next read does not parse truncated JSON.
                file.delete();
            }
        }
    }
}
