package com.fenvadex.textreader.sm.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One access point to the "PREFS" file, which MainActivity also writes directly.
 */
public class SharedPreferenceManager {
    private final SharedPreferences preferences;

    private SharedPreferenceManager(Context context) {
        preferences = context.getSharedPreferences("PREFS", Context.MODE_PRIVATE);
    }

    /**
     * The system keeps one SharedPreferences per file, so every instance reads and writes the same
     * values.
     */
    public static SharedPreferenceManager getInstance(Context context) {
        return new SharedPreferenceManager(context.getApplicationContext());
    }

    public String getString(String key, String def) {
        return preferences.getString(key, def);
    }

    public void saveString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
