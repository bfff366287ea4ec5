package ccue;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;

/**
 * HTTP clients for the app's server, and the thread the data and resource downloads run on.
 */
public final class HttpClients {
    public static final HttpClients INSTANCE = new HttpClients();

    private final OkHttpClient base = new OkHttpClient();
    private final ExecutorService io = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "cue-io");
        thread.setDaemon(true);
        return thread;
    });

    private HttpClients() {
    }

    /**
     * A client whose connect, read and write timeouts are {@code timeoutMs} milliseconds.
     */
    public OkHttpClient client(int timeoutMs) {
        return base.newBuilder()
                .connectTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .readTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .writeTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .build();
    }

    public MediaType jsonMediaType() {
        return MediaType.parse("application/json; charset=utf-8");
    }

    public ExecutorService io() {
        return io;
    }
}
