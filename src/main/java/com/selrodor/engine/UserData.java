/*
 * Reads and writes string values by key in a private preferences file; init must run first,
 * because every instance shares the static handle it sets.
 */
package com.selrodor.engine;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Keep;

/**
 * Key/value storage for user data (e.g. the engine GUID), backed by shared preferences.
 */
@Keep
class UserData {

    final static String GUID = "cue_engine_guid";

    private final static String CUE_PREF_FILENAME = "cue";
    private static SharedPreferences sPref;

    @Keep
    public UserData() {
    }

    public static void init(Context context) {
        sPref = context.getSharedPreferences(CUE_PREF_FILENAME, Context.MODE_PRIVATE);
    }

    @Keep
    public String getValue(String key) {
        return sPref.getString(key, "");
    }

    @Keep
    public void setValue(String key, String val) {
        // apply writes asynchronously, so getValue sees the value at once while the disk write
        // happens later.
        sPref.edit()
                .putString(key, val)
                .apply();
    }
}
