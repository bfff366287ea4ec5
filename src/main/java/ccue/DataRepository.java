package ccue;

import android.app.Application;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;

import com.selrodor.cue.R;
import com.selrodor.live.model.CUEData;

/**
 * Loads the CUE data of the app's API key (the stored key, else the bundled one).
 */
public class DataRepository {
    private final Application application;

    public DataRepository(Application application) {
        this.application = application;
    }

    public LiveData<CUEData> loadData(boolean force) {
        String apiKey = ApiKeyStore.INSTANCE.getApiKey();
        if (TextUtils.isEmpty(apiKey)) {
            apiKey = application.getString(R.string.cue_client_api_key);
        }
        return new ThemeRepository(application).fetch(force, apiKey);
    }
}
