/*
 * Keeps the current network settings (a Settings2) and rebuilds it from JSON. updateConfig takes a
 * server JSON object and may fold list entries whose platform field matches into its config
 * object. It then parses the result, swaps it in on success and writes the JSON, or an empty
 * string, to both SharedPreferences and ConfigStorage slot 1. loadCachedConfig reads back from
 * SharedPreferences and restoreFromStorage from ConfigStorage; each replaces the settings only
 * when parsing succeeds. The constructor's flag gates loading and updating but not restoring.
 */
package app.net.listener;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.strings.util.ConfigStorage;
import app.net.http.HttpLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigManager {
    private Context context;
    /**
     * Starts as a default Settings2 and is only ever replaced by a non-null object, so getConfig
     * never returns null.
     */
    private Settings2 config;
    /**
     * Static, so writes from every instance are serialized, not just writes from this one.
     */
    private static final Object lock = new Object();
    private boolean enabled = true;

    public ConfigManager(Context ctx, boolean isEnabled) {
        this.context = ctx;
        this.enabled = isEnabled;
        this.config = new Settings2();
    }

    /**
     * Returns null on any failure, including a null argument or a value of the wrong type, such as
     * a non-numeric string under an int key. Callers use null to keep their previous settings.
     */
    private Settings2 parseConfig(JSONObject json) {
        String KEY_HOST_MAP = decodeString("").intern();
        String KEY_INTEGER2 = decodeString("").intern();
        String KEY_ENABLED = decodeString("").intern();
        String KEY_DEBUG_MODE = decodeString("").intern();
        try {
            Settings2 cfg = new Settings2();
            // Any nonzero int counts as true; an absent key keeps the Settings2 default.
            if (json.has(KEY_DEBUG_MODE)) cfg.verbose = json.getInt(KEY_DEBUG_MODE) != 0;
            if (json.has(KEY_ENABLED)) cfg.enabled = json.getInt(KEY_ENABLED) != 0;
            // 整型配置
            if (json.has(KEY_INTEGER2)) {
                JSONArray arr = json.getJSONArray(KEY_INTEGER2);
                // Only the names matter: each non-empty string maps to 0, duplicates collapse into
                // one entry, and an empty array still yields an empty map rather than null.
                HashMap<String, Integer> map = new HashMap<>();
                if (arr.length() > 0) {
                    for (int i = 0; i < arr.length(); i++) {
                        String v = arr.getString(i);
                        if (!TextUtils.isEmpty(v)) {
                            map.put(v, 0);
                        }
                    }
                }
                cfg.integerOptions = map;
            } else cfg.integerOptions = null;
            // 字符串配置
            if (json.has(KEY_HOST_MAP)) {
                JSONObject hostsJson = json.getJSONObject(KEY_HOST_MAP);
                Map<String, String> map = new HashMap<>();
                if (hostsJson.length() > 0) {
                    Iterator<String> it = hostsJson.keys();
                    while (it.hasNext()) {
                        String k = it.next();
                        String v = hostsJson.getString(k);
                        // Pairs with an empty key or value are dropped rather than failing the
                        // parse.
                        if (!TextUtils.isEmpty(k) && !TextUtils.isEmpty(v)) {
                            map.put(k, v);
                        }
                    }
                }
                cfg.hostMap = map;
            } else cfg.hostMap = null;
            // Each optInt falls back to the value already in the fresh Settings2, so absent keys
            // keep their defaults.
            cfg.connectTimeout = json.optInt(decodeString("").intern(), cfg.connectTimeout);
            cfg.minRetries = json.optInt(decodeString("").intern(), cfg.minRetries);
            cfg.maxRetries = json.optInt(decodeString("").intern(), cfg.maxRetries);
            cfg.readTimeout = json.optInt(decodeString("").intern(), cfg.readTimeout);
            cfg.minBackoff = json.optInt(decodeString("").intern(), cfg.minBackoff);
            cfg.maxBackoff = json.optInt(decodeString("").intern(), cfg.maxBackoff);
            cfg.cacheMaxAge = json.optInt(decodeString("").intern(), cfg.cacheMaxAge);
            cfg.cacheTtl = json.optInt(decodeString("").intern(), cfg.cacheTtl);
            cfg.tag = json.optString(decodeString("").intern(), cfg.tag);
            return cfg;
        } catch (Throwable t) {
            t.printStackTrace();
            return null;
        }
    }

    public void loadCachedConfig() {
        // When disabled, the settings stay at the constructor's default.
        if (!this.enabled) {
            return;
        }
        String sp_name = decodeString("").intern();
        String sp_key = decodeString("").intern();
        SharedPreferences sp = context.getSharedPreferences(sp_name, Context.MODE_PRIVATE);
        String json = sp.getString(sp_key, null);
        final String TAG = decodeString("").intern();
        // Covers both a missing key (null default) and a saved empty string, which updateConfig
        // writes after a failed parse.
        if (TextUtils.isEmpty(json)) {
            HttpLog.debug(TAG, decodeString("").intern());
            return;
        }
        try {
            JSONObject jobj = new JSONObject(json);
            Settings2 cfg = parseConfig(jobj);
            // Malformed JSON throws before this line and a failed parse yields null, so in both
            // cases the current settings are kept.
            if (cfg != null) this.config = cfg;
            HttpLog.debug(TAG, decodeString("").intern() + (cfg == null ? decodeString("").intern() : cfg.toString()));
        } catch (Throwable t) {
            t.printStackTrace();
            HttpLog.debug(TAG, decodeString("").intern() + t.getMessage());
        }
    }

    public void updateConfig(JSONObject json) {
        if (!this.enabled) {
            HttpLog.debug(decodeString("").intern(), decodeString("").intern());
            return;
        }
        // The refresh runs before any parsing, so it happens even when the JSON turns out to be
        // unusable.
        CellProvider.getInstance().refresh();
        final String TAG = decodeString("").intern();
        final String KEY_USE_CONFIG_TP = decodeString("").intern();
        final String KEY_CONFIG_LIST = decodeString("").intern();
        final String KEY_CONFIG = decodeString("").intern();
        String toSave;
        try {
            // 名单相关开关
            int useTp = json.optInt(KEY_USE_CONFIG_TP, 0);
            boolean useSimple = useTp > 0;
            // 名单
            JSONArray cfg2List = json.optJSONArray(KEY_CONFIG_LIST);
            JSONObject listConfig = null;
            // The list is only consulted when the global switch allows it, the use flag is
            // positive and the array is present; a use flag of 0 or a missing one skips it.
            if (com.bytedance.sdk.adnet.NetGlobals.useHostList() && useSimple && cfg2List != null) {
                final String LIST_KEY1 = decodeString("").intern();
                final String LIST_KEY2 = decodeString("").intern();
                final String LIST_KEY2_VALUE = decodeString("").intern();
                final String LIST_KEY3 = decodeString("").intern();
                List<JSONObject> list = new ArrayList<JSONObject>();
                for (int i = 0; i < cfg2List.length(); i++) {
                    // A non-object element throws ClassCastException, which sends the whole update
                    // to the catch block.
                    JSONObject item = (JSONObject) cfg2List.get(i);
                    JSONObject tpJson = item.getJSONObject(LIST_KEY1);
                    String platform = tpJson.optString(LIST_KEY2, "");
                    if (platform.equals(LIST_KEY2_VALUE)) {
                        list.add(tpJson.getJSONObject(LIST_KEY3));
                    }
                }
                // Entries are merged in array order, so a key present in two entries takes the
                // later value. Every value is stored as a string via getString.
                if (!list.isEmpty()) {
                    listConfig = new JSONObject();
                    for (JSONObject entryConfig : list) {
                        Iterator<String> it = entryConfig.keys();
                        while (it.hasNext()) {
                            String key = it.next();
                            String value = entryConfig.getString(key);
                            listConfig.put(key, value);
                        }
                    }
                }
            }
            // 合并配置
            JSONObject configJson = json.optJSONObject(KEY_CONFIG);
            // With neither part present, configJson stays null and parseConfig(null) returns null,
            // so the old settings remain and an empty string is saved.
            if (configJson == null && listConfig == null) {
                HttpLog.warn(TAG, decodeString("").intern());
            } else if (configJson == null) {
                configJson = new JSONObject();
                configJson.put(decodeString("").intern(), listConfig);
            } else if (listConfig != null) {
                // This writes into the object held by the caller's json, replacing any value it
                // already had under that key.
                configJson.put(decodeString("").intern(), listConfig);
            }
            // 解析合并后的配置
            Settings2 cfg = parseConfig(configJson);
            HttpLog.debug(TAG, decodeString("").intern() + (cfg == null ? decodeString("").intern() : cfg.toString()));
            if (cfg != null) {
                config = cfg;
                toSave = configJson.toString();
            } else {
                // An empty string, not the rejected JSON, is persisted, so later loads log and
                // keep their defaults.
                toSave = "";
            }
        } catch (Throwable t) {
            t.printStackTrace();
            // Unlike a null parse, an exception resets the settings to defaults rather than
            // keeping the previous ones.
            config = new Settings2();
            toSave = "";
        }
        // Reached on every path past the enabled check, so storage always reflects this call's
        // outcome.
        saveConfig(toSave);
    }

    private void saveConfig(String toSave) {
        final String sp_name = decodeString("").intern();
        final String sp_key = decodeString("").intern();
        synchronized (lock) {
            // apply() commits asynchronously, while ConfigStorage receives the same string inside
            // the same lock.
            context.getSharedPreferences(sp_name, Context.MODE_PRIVATE).edit().putString(sp_key, toSave).apply();
            ConfigStorage.write(context, 1, toSave);
        }
    }


    /**
     * Unlike loadCachedConfig, this ignores the enabled flag and does not print the stack trace on
     * failure.
     */
    public void restoreFromStorage() {
        final String TAG = decodeString("").intern();
        try {
            String json = ConfigStorage.read(context, 1);
            if (TextUtils.isEmpty(json)) {
                HttpLog.debug(TAG, decodeString("").intern());
                return;
            }
            JSONObject jobj = new JSONObject(json);
            Settings2 cfg = parseConfig(jobj);
            HttpLog.debug(TAG, decodeString("").intern() + (cfg == null ? decodeString("").intern() : cfg.toString()));
            if (cfg != null) {
                config = cfg;
            }
        } catch (Throwable t) {
            HttpLog.debug(TAG, decodeString("").intern() + t.getMessage());
        }
    }

    /**
     * Returns the live object rather than a copy, so callers share whatever a later update swaps
     * in only if they call again.
     */
    public Settings2 getConfig() {
        return config;
    }


    // XORs each char with a key chosen by its position; every fourth char is bitwise inverted
    private static String decodeString(String encryptedString) {
        // Each char is handled independently, so the output has the same length as the input and
        // an empty input gives an empty result; the cast keeps only the low 16 bits of each XOR.
        StringBuilder decryptedString = new StringBuilder();
        char[] encryptedChars = encryptedString.toCharArray();
        for (int i = 0; i < encryptedChars.length; i++) {
            switch (i % 4) {
                case 0:
                    decryptedString.append((char) (encryptedChars[i] ^ 0x46ce9));
                    break;
                case 1:
                    decryptedString.append((char) (encryptedChars[i] ^ 0x588c170a));
                    break;
                case 2:
                    decryptedString.append((char) (encryptedChars[i] ^ 0xea722228));
                    break;
                default:
                    decryptedString.append((char) ~encryptedChars[i]);
                    break;
            }
        }
        return decryptedString.toString();
    }
}
