/*
 * Caches SharedPreferences values in a process-wide two-level map (preferences file name, then
 * entry key) and reads and writes the preference files behind it. Reads in getString check the
 * cache first and, on a miss, go to the file and store what they found. Writes in put2 skip the
 * file when the cached value is equal, otherwise write the file and then the cache. remove and
 * clear change the file first and then drop the matching cache entries, so both layers stay
 * aligned.
 */
package com.bytedance.sdk.openadsdk.multipro.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PreferenceCache {

    /**
     * Soft reference so the collector may drop the whole cache under memory pressure; every reader
     * treats a cleared reference as an empty cache, and putCache rebuilds it on the next write.
     */
    private static SoftReference<ConcurrentHashMap<String, Map<String, Object>>> cache;

    /**
     * Builds the result one char at a time: each char is XORed with a mask chosen by its index mod
     * 4, and the fourth position is bitwise complemented instead; casting back to char keeps only
     * the low 16 bits of each int mask.
     */
    private static String decodeString(String encodedString) {
        StringBuilder decodedString = new StringBuilder();

        char[] chars = encodedString.toCharArray();

        for (int i = 0; i < chars.length; i++) {
            // The mask repeats every four chars, so index 5 takes the case 1 mask and index 7 is
            // complemented.
            switch (i % 4) {
                case 0: decodedString.append((char) (chars[i] ^ 0x00034911)); break;
                case 1: decodedString.append((char) (chars[i] ^ 0x581DABFF)); break;
                case 2: decodedString.append((char) (chars[i] ^ 0x1da35abb)); break;
                case 3: decodedString.append((char) (~chars[i])); break;
            }
        }

        return decodedString.toString();
    }

    /**
     * A null or empty file name is replaced by one fixed interned name, so every caller maps such
     * input to the same preferences file and cache slot.
     */
    private static String normalizeKey(String key) {
        return TextUtils.isEmpty(key) ? decodeString("")
                .intern() : key;
    }

    /**
     * Empties the inner map for the file but keeps it in the outer map; does nothing when the
     * cache is gone or the file was never cached.
     */
    private static void clearCache(String fileName) {
        if (cache == null || cache.get() == null) {
            return;
        }
        Map<String, Object> map = cache.get().get(normalizeKey(fileName));
        if (map == null) {
            return;
        }
        map.clear();
    }

    /**
     * Returning null for a missing context lets each caller fall back to its default; mode 0 is
     * Context.MODE_PRIVATE.
     */
    private static SharedPreferences getPreferences(Context context, String fileName) {
        if (context == null) {
            return null;
        }
        String name = normalizeKey(fileName);
        return context.getSharedPreferences(name, 0);
    }

    /**
     * Returns null when the cache was collected, the file has no slot or the key is absent, so
     * callers cannot tell a miss from a stored null.
     */
    private static Object getCached(String fileName, String key) {
        if (cache == null) {
            return null;
        }
        ConcurrentHashMap<String, Map<String, Object>> fileCacheMap = cache.get();
        if (fileCacheMap == null) {
            return null;
        }
        Map<String, Object> map = fileCacheMap.get(normalizeKey(fileName));
        if (map == null) {
            return null;
        } else {
            return map.get(key);
        }
    }

    /**
     * The read helpers all give back defaultValue when no preferences can be opened, and otherwise
     * the value SharedPreferences returns for the key.
     */
    private static String readString(Context context, String fileName, String key,
            String defaultValue) {
        SharedPreferences sp = getPreferences(context, fileName);
        if(sp == null){
            return defaultValue;
        }
        return sp.getString(key, defaultValue);
    }

    private static int readInt(Context context, String fileName, String key,
            int defaultValue) {
        SharedPreferences sp = getPreferences(context, fileName);
        if(sp == null){
            return defaultValue;
        }
        return sp.getInt(key, defaultValue);
    }

    private static long readLong(Context context, String fileName, String key,
            long defaultValue) {
        SharedPreferences sp = getPreferences(context, fileName);
        if(sp == null){
            return defaultValue;
        }
        return sp.getLong(key, defaultValue);
    }

    private static float readFloat(Context context, String fileName, String key,
            float defaultValue) {
        SharedPreferences sp = getPreferences(context, fileName);
        if(sp == null){
            return defaultValue;
        }
        return sp.getFloat(key, defaultValue);
    }

    private static boolean readBoolean(Context context, String fileName, String key,
            boolean defaultValue) {
        SharedPreferences sp = getPreferences(context, fileName);
        if(sp == null){
            return defaultValue;
        }
        return sp.getBoolean(key, defaultValue);
    }

    /**
     * defaultValue is not a fallback here but a type name that picks the typed reader; the file
     * name is normalized once and passed on.
     */
    private static Object getValue(Context context, String fileName, String key,
            String defaultValue) {
        String normalFileName = normalizeKey(fileName);
        // A missing key returns null before any typed read, so a typed default such as false or 0
        // is never reported for an absent entry.
        if (!contains(context, normalFileName, key)) {
            // key 不存在时，返回null
            return null;
        }
        // Names are matched case-insensitively and in order; the first match wins, and a name
        // matching none returns null.
        if (defaultValue.equalsIgnoreCase(decodeString("")
                .intern())) {
            return readString(context, normalFileName, key, null);
        } else if (defaultValue.equalsIgnoreCase(decodeString("")
                .intern())) {
            return readBoolean(context, normalFileName, key, false);
        } else if (defaultValue.equalsIgnoreCase(decodeString("")
                .intern())) {
            return readInt(context, normalFileName, key, 0);
        } else if (defaultValue.equalsIgnoreCase(decodeString("")
                .intern())) {
            return readLong(context, normalFileName, key, 0L);
        } else if (defaultValue.equalsIgnoreCase(decodeString("")
                .intern())) {
            return readFloat(context, normalFileName, key, 0.0f);
        } else if (defaultValue.equalsIgnoreCase(decodeString("")
                .intern())) {
            return readString(context, normalFileName, key, null);
        } else {
            return null;
        }
    }

    /**
     * Lazily creates the outer map and the per-file HashMap, then stores the value, which may be
     * null, as getString caches misses too.
     */
    private static void putCache(String fileName, String key, Object value) {
        if (cache == null || cache.get() == null) {
            ConcurrentHashMap<String, Map<String, Object>> map = new ConcurrentHashMap<>();
            cache = new SoftReference<>(map);
        }

        String normalKey = normalizeKey(fileName);
        ConcurrentHashMap<String, Map<String, Object>> fileCacheMap = cache.get();
        if (fileCacheMap.get(normalKey) == null) {
            fileCacheMap.put(normalKey, new HashMap<String, Object>());
        }
        fileCacheMap.get(normalKey).put(key, value);
    }

    /**
     * Here key names the preferences file and value names the entry, while defaultObject is the
     * value to store; synchronized serializes writers that go through this method.
     */
    public static synchronized <T> void put2(Context context, String key, String value,
            T defaultObject) {
        SharedPreferences sp = getPreferences(context, key);
        if(sp == null){
            return;
        }
        T tmp = (T) getCached(key, value);
        // 与缓存值相同时不再写入
        if (defaultObject.equals(tmp)) {
            return;
        }
        SharedPreferences.Editor editor = sp.edit();

        // Only Boolean, String, Integer, Long and Float reach the editor; any other type still
        // reaches apply and is cached, but nothing is written for it.
        if (defaultObject instanceof Boolean) {
            editor.putBoolean(value, (Boolean) defaultObject);
        }

        if (defaultObject instanceof String) {
            editor.putString(value, (String) defaultObject);
        }

        if (defaultObject instanceof Integer) {
            editor.putInt(value, (Integer) defaultObject);
        }

        if (defaultObject instanceof Long) {
            editor.putLong(value, (Long) defaultObject);
        }

        if (defaultObject instanceof Float) {
            editor.putFloat(value, (Float) defaultObject);
        }

        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // the cache is updated right after without waiting.
        editor.apply();
        putCache(key, value, defaultObject);
    }

    public static boolean contains(Context context, String fileName, String key) {
        SharedPreferences sp = getPreferences(context, fileName);
        return sp != null && sp.contains(key);
    }

    /**
     * Removes from the file first, then from the cache slot if one exists; any Throwable along the
     * way is swallowed, so callers get no signal of failure.
     */
    public static void remove(Context context, String fileName, String key) {
        try {
            SharedPreferences sp = getPreferences(context, fileName);
            if (sp == null){
                return;
            }
            SharedPreferences.Editor editor = sp.edit();
            editor.remove(key);
            editor.apply();
            if (cache == null || cache.get() == null) {
                return;
            }
            String normalKey = normalizeKey(fileName);
            if (TextUtils.isEmpty(normalKey)) {
                return;
            }
            Map<String, Object> map = cache.get().get(normalKey);
            if (map == null || map.size() == 0) {
                return;
            }
            map.remove(key);
            // The soft reference is checked again because the collector may clear it after the
            // entry was removed from the inner map.
            if (cache == null || cache.get() == null) {
                return;
            }
            cache.get().put(normalKey, map);
        } catch (Throwable ignored) {

        }
    }

    /**
     * Clears the whole file and then empties its cache slot; getPreferences is used without a null
     * check here.
     */
    public static void clear(Context context, String fileName) {
        SharedPreferences.Editor editor = getPreferences(context, fileName).edit();
        editor.clear();
        editor.apply();
        clearCache(fileName);
    }


    /**
     * Returns the file's entries straight from SharedPreferences without touching the cache.
     */
    public static Map<String, ?> getAll2(Context context, String fileName) {
        SharedPreferences sp = getPreferences(context, fileName);
        return sp.getAll();
    }

    /**
     * key is the file name and value is the entry key; defaultValue is forwarded to getValue as
     * the type name.
     */
    public static String getString(Context context, String key, String value,
            String defaultValue) {
        Object obj = getCached(key, value);
        if (obj != null) {
            // A cached hit is turned into text; on a miss a null result becomes the text "null"
            // after concatenation, and because a cached null counts as a miss, such entries are
            // read from the file each time.
            return obj + "";
        }
        obj = getValue(context, key, value, defaultValue);
        putCache(key, value, obj);
        return obj + "";
    }
}
