package ccue;

/**
 * The API key of the running app, shared by the screens, the controller and the data loading.
 */
public final class ApiKeyStore {
    public static final ApiKeyStore INSTANCE = new ApiKeyStore();

    private volatile String apiKey;

    private ApiKeyStore() {
    }

    public String getApiKey() {
        return apiKey;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }
}
