/*
 * Wraps one private SharedPreferences file, opened by name, with typed getters that fall back to a
 * caller-given default and setters that each store one key through its own editor with apply().
 * Every getInstance call builds a new wrapper, and wrappers given the same name read and write the
 * same stored file.
 */
package com.bytedance.sdk.openadsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

/** A named SharedPreferences file of the ad SDK. */
public class SharedPrefsHelper {
    private final SharedPreferences prefs;

    private SharedPrefsHelper(String name, Context context) {
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Uses the application context, so a wrapper kept for a long time does not hold on to an
     * activity.
     */
    public static SharedPrefsHelper getInstance(String name, Context context) {
        return new SharedPrefsHelper(name, context.getApplicationContext());
    }

    public String getString(String key) {
        // Null when the key is absent.
        return getString(key, null);
    }

    public String getString(String key, String def) {
        return prefs.getString(key, def);
    }

    public int getInt(String key, int def) {
        return prefs.getInt(key, def);
    }

    public long getLong(String key, long def) {
        return prefs.getLong(key, def);
    }

    public Set<String> getStringSet(String key, Set<String> def) {
        return prefs.getStringSet(key, def);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public void putStringSet(String key, Set<String> value) {
        prefs.edit().putStringSet(key, value).apply();
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }
}
