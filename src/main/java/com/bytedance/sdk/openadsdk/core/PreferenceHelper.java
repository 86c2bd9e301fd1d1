/*
 * Wraps one private SharedPreferences file as a singleton shared across the process. Reads return
 * the given default when a key is missing. Writes use apply, which updates memory at once and
 * saves to disk later, so reads in the same process see the new value straight away.
 */
package com.bytedance.sdk.openadsdk.core;

import android.content.Context;
import android.content.SharedPreferences;

/** The ad SDK's own preferences (counters and flags of its stores). */
public class PreferenceHelper {
    private static volatile PreferenceHelper instance;
    private final SharedPreferences prefs;

    private PreferenceHelper(Context context) {
        prefs = context.getSharedPreferences("tt_sdk_prefs", Context.MODE_PRIVATE);
    }

    /**
     * The context from the first call fixes the instance. Contexts passed on later calls are
     * ignored.
     */
    public static PreferenceHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (PreferenceHelper.class) {
                if (instance == null) {
                    // Keeps the application context, not the caller's, because the instance lives
                    // for the whole process.
                    instance = new PreferenceHelper(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public int getInt(String key, int def) {
        return prefs.getInt(key, def);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public String getString(String key, String def) {
        return prefs.getString(key, def);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }
}
