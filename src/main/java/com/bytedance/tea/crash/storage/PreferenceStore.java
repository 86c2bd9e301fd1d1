/*
 * Supplies an identifier string, preferring the device id from the crash context's reporter. When
 * that id is empty or equal to a default constant, it falls back to a value in private shared
 * preferences, which setStoredValue writes.
 */
package com.bytedance.tea.crash.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.crash.CrashContext;

public final class PreferenceStore {
    private SharedPreferences preferences;

    public PreferenceStore(Context context) {
        preferences = context.getSharedPreferences(decodeString("").intern(), Context.MODE_PRIVATE);
    }

    public String getStoredValue() {
        String val = CrashContext.getReporter().getDeviceId();
        String defaultValue = decodeString("").intern();
        // The fallback read uses the same constant as its default, so when nothing is stored the
        // result equals that constant.
        if (TextUtils.isEmpty(val) || defaultValue.equals(val))
            val = preferences.getString(decodeString("").intern(), defaultValue);
        return val;
    }

    public void setStoredValue(String config) {
        // apply updates this instance's in-memory copy at once and writes to disk asynchronously.
        preferences.edit().putString(decodeString("").intern(), config).apply();
    }

    /**
     * XORs each character with one of four values chosen by its index modulo 4.
     */
    private static String decodeString(String string) {
        StringBuilder sb = new StringBuilder();
        final char[] chars = string.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4){
                case 0:{
                    sb.append(((char)(chars[i] ^ (char) 0x41db9)));
                    break;
                }
                case 1:{
                    sb.append(((char)(chars[i] ^ (char) 0x58660280)));
                    break;
                }
                case 2:{
                    sb.append(((char)(chars[i] ^ (char) 0x78292b67)));
                    break;
                }
                default:{
                    sb.append(((char)(chars[i] ^ 0xFFFF)));
                    break;
                }
            }
        }
        return sb.toString();
    }
}
