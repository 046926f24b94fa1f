/*
 * Wraps one private SharedPreferences file, opened through the application context, so every
 * instance reads and writes the same data.
 */
package com.baidu.platform.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's key-value store on this device.
 */
public class LocalPrefs {

    private final SharedPreferences prefs;

    private LocalPrefs(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("bdp_local_prefs", Context.MODE_PRIVATE);
    }

    public static LocalPrefs getInstance(Context context) {
        // Each call builds a new wrapper over the same named file.
        return new LocalPrefs(context);
    }

    public String getString(String key) {
        // A missing key reads as null here and as false in getBoolean.
        return prefs.getString(key, null);
    }

    public void putString(String key, String value) {
        // apply() updates memory at once and writes to disk in the background, reporting no
        // failure.
        prefs.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return prefs.getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }
}
