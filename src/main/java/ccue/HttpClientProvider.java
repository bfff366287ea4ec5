package ccue;

import okhttp3.OkHttpClient;

public final class HttpClientProvider {
    private HttpClientProvider() {
    }

    public static OkHttpClient createClient(long timeoutMs) {
        return HttpClients.INSTANCE.client((int) timeoutMs);
    }
}
