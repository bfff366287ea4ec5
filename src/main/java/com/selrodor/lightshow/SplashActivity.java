package com.selrodor.lightshow;

import android.app.Activity;
import android.content.Intent;

import ccue.ApiKeyStore;

import com.selrodor.cue.R;
import com.selrodor.live.CUEActivity;

/**
 * Launch activity that stores the API key and starts {@link CUEActivity} in a new task.
 */
public final class SplashActivity extends Activity {
    @Override
    public void onStart() {
        super.onStart();
        // No key is built in, so the key from the resources is used
        String apiKey = "";
        if (apiKey.length() == 0) {
            apiKey = getString(R.string.cue_client_api_key);
        }
        // The key is stored again on every start. It is also passed under the same name as
        // CUEActivity.EXTRA_CUE_API_KEY.
        ApiKeyStore.INSTANCE.setApiKey(apiKey);
        Intent intent = new Intent(this, CUEActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra(CUEActivity.EXTRA_CUE_API_KEY, apiKey);
        startActivity(intent);
    }
}
