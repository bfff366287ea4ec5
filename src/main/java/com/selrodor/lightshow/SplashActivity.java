package com.selrodor.lightshow;

import android.app.Activity;
import android.content.Intent;

import ccue.ApiKeyStore;
import kotlin.jvm.internal.Intrinsics;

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
            String string = getString(R.string.cue_client_api_key);
            Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
            apiKey = string;
        }
        // The key is stored again on every start. It is also passed under the same name as
        // CUEActivity.EXTRA_CUE_API_KEY.
        ApiKeyStore.INSTANCE.setApiKey(apiKey);
        Intent intent = new Intent(this, CUEActivity.class);
        intent.addFlags(268468224);
        intent.putExtra("arg:api_key", apiKey);
        startActivity(intent);
    }
}
