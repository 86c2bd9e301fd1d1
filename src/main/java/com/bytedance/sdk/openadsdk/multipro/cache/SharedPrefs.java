/*
 * Reads and writes key-value settings through a ContentResolver so that separate processes share
 * one store, addressing each operation with a URI made of a base authority, decoded path segments,
 * the key and an optional file-name suffix. init stores the application context, and isAvailable
 * gates every public call on that stored context and AppContextProvider's context both being
 * present. Writers put a single value into ContentValues and call update, readers call getType and
 * parse the string it returns, and removal calls delete. Every resolver call swallows any
 * Throwable, so a failure becomes a silent no-op for writes and the caller's default for reads.
 * The put methods are synchronized on the class; the get methods are not.
 */
package com.bytedance.sdk.openadsdk.multipro.cache;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.core.AppContextProvider;
import com.bytedance.sdk.openadsdk.multipro.MultiProcessConfig;
import com.bytedance.sdk.openadsdk.utils.Logger;

import java.util.HashSet;
import java.util.Set;

public class SharedPrefs {
    /**
     * Set only by init; every public method checks it through isAvailable.
     */
    private static Context appContext;

    /**
     * Calling any read or write before init makes reads return their defaults and writes do
     * nothing, because both contexts must be non-null here.
     */
    public static boolean isAvailable() {
        if (appContext == null || AppContextProvider.getContext() == null) {
            // 未传入上下文，无法使用该 Provider
            Logger.debug(decodeKey("").intern());
            return false;
        }
        return true;
    }

    /**
     * Returns null instead of throwing when unavailable or when getContentResolver fails, so every
     * caller null-checks the result before use.
     */
    private static ContentResolver getResolver() {
        try {
            if (isAvailable()) {
                return getContext().getContentResolver();
            }
        } catch (Throwable e) {
        }
        return null;
    }

    private static Context getContext() {
        // Falls back to AppContextProvider's context when appContext is null, although callers
        // that passed isAvailable already have a non-null appContext.
        return appContext == null ? AppContextProvider.getContext() : appContext;
    }

    /**
     * Base of every URI built here: MultiProcessConfig.baseUri followed by three decoded segments,
     * re-decoded on each call, with intern making repeated results share one String instance.
     */
    private static String getAuthority() {
        return MultiProcessConfig.baseUri + decodeKey("").intern() + decodeKey("").intern() + decodeKey("").intern();
    }

    /**
     * Deletes one entry: the path is the authority, two decoded segments, the key and the file
     * suffix, the same shape the getters and setters use.
     */
    public static void removeValue(String fileKey, String key) {
        if (!isAvailable()) {
            return;
        }
        try {
            ContentResolver resolver = getResolver();
            if (resolver != null) {
                resolver.delete(Uri.parse(getAuthority() + decodeKey("").intern() + decodeKey("").intern()
                        + key + buildKeySuffix(fileKey)), null, null);
            }
        } catch (Throwable ignored) {
        }
    }

    public static void init(Context context) {
        // With a null argument the global context is taken; otherwise the passed context's
        // application context is stored, so the static field keeps no Activity or Service alive.
        appContext = context == null ? AppContextProvider.getContext() : context.getApplicationContext();
    }

    /**
     * A null or empty file name adds nothing, so the key addresses the default file; otherwise a
     * decoded separator followed by the name is appended after the key.
     */
    private static String buildKeySuffix(String fileName) {
        return TextUtils.isEmpty(fileName) ? "" : decodeKey("").intern() + fileName;
    }

    /**
     * The two-argument overloads pass a null file name, which buildKeySuffix turns into no suffix.
     */
    public synchronized static void putBoolean(String key, Boolean value) {
        putBoolean(null, key, value);
    }

    public static String getString(String key, String defaultValue) {
        return getString(null, key, defaultValue);
    }

    /**
     * Sends the value as the only ContentValues entry under a decoded column name through update;
     * the returned row count is ignored, so the caller cannot tell whether the write took effect.
     */
    public synchronized static void putBoolean(String fileName, String key, Boolean value) {
        if (!isAvailable()) {
            return;
        }
        try {
            ContentResolver resolver = getResolver();
            if (resolver != null) {
                Uri uri = Uri.parse(getAuthority() + decodeKey("").intern()
                        + decodeKey("").intern() + key + buildKeySuffix(fileName));
                ContentValues contentValues = new ContentValues();
                contentValues.put(decodeKey("").intern(), value);
                resolver.update(uri, contentValues, null, null);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * getType serves as the read channel: the provider answers with the stored value as its type
     * string. A null answer, or one equal to a decoded sentinel, means the value is absent, and
     * the default is returned.
     */
    public static String getString(String fileName, String key, String defaultValue) {
        if (!isAvailable()) {
            return defaultValue;
        }
        try {
            ContentResolver resolver = getResolver();
            if (resolver != null) {
                Uri uri = Uri.parse(getAuthority() + decodeKey("").intern() + decodeKey("").intern()
                        + key + buildKeySuffix(fileName));
                String result = resolver.getType(uri);
                if (result != null && !result.equals(decodeKey("").intern())) {
                    return result;
                }
            }
        } catch (Throwable ignored) {
        }
        return defaultValue;
    }

    @TargetApi(11)
    public static Set<String> getStringSet(String fileName, String key, Set<String> defaultValue) {
        // The separator is decoded before the availability check and is used both to split the
        // stored text and to undo the escaping that putStringSet applied.
        String keyValueSeparator = decodeKey("").intern();
        if (!isAvailable()) {
            return defaultValue;
        }
        try {
            ContentResolver resolver = getResolver();
            if (resolver != null) {
                Uri uri = Uri.parse(getAuthority() + decodeKey("").intern()
                        + decodeKey("").intern() + key + buildKeySuffix(fileName));
                String result = resolver.getType(uri);
                if (result != null && !result.equals(decodeKey("").intern())) {
                    // Text that does not match the decoded pattern is not parsed and falls through
                    // to the default.
                    if (result.matches(decodeKey("").intern())) {
                        // Drops one character from each end, the enclosing pair that
                        // HashSet.toString adds when putStringSet writes the set.
                        result = result.substring(1, result.length() - 1);
                        // String.split treats the separator as a regular expression and drops
                        // trailing empty strings.
                        String[] strings = result.split(keyValueSeparator);
                        Set<String> resultSet = new HashSet<>();
                        for (String value : strings) {
                            // Each part has a decoded escape sequence turned back into the
                            // separator, reversing the replacement putStringSet made before
                            // serializing.
                            resultSet.add(value.replace(decodeKey("").intern(), keyValueSeparator));
                        }
                        return resultSet;
                    }
                }
            }
        } catch (Throwable ignored) {
        }
        return defaultValue;
    }

    public synchronized static void putString(String key, String value) {
        putString(null, key, value);
    }

    public synchronized static void putString(String fileName, String key, String value) {
        if (!isAvailable()) {
            return;
        }

        try {
            ContentResolver resolver = getResolver();
            if (resolver != null) {
                Uri uri = Uri.parse(getAuthority() + decodeKey("").intern() + decodeKey("").intern()
                        + key + buildKeySuffix(fileName));
                ContentValues contentValues = new ContentValues();
                contentValues.put(decodeKey("").intern(), value);
                resolver.update(uri, contentValues, null, null);
            }
        } catch (Throwable ignored) {
        }
    }

    public synchronized static void putInt(String key, Integer value) {
        putInt(null, key, value);
    }

    public synchronized static void putInt(String fileName, String key, Integer value) {
        if (!isAvailable()) {
            return;
        }
        try {
            ContentResolver resolver = getResolver();
            if (resolver != null) {
                Uri uri = Uri.parse(getAuthority() + decodeKey("").intern() + decodeKey("").intern()
                        + key + buildKeySuffix(fileName));
                ContentValues contentValues = new ContentValues();
                contentValues.put(decodeKey("").intern(), value);
                resolver.update(uri, contentValues, null, null);
            }
        } catch (Throwable ignored) {
        }
    }

    public synchronized static void putLong(String key, Long value) {
        putLong(null, key, value);
    }

    public synchronized static void putLong(String fileName, String key, Long value) {
        if (!isAvailable()) {
            return;
        }
        try {
            ContentResolver resolver = getResolver();
            if (resolver != null) {
                Uri uri = Uri.parse(getAuthority() + decodeKey("").intern() + decodeKey("").intern()
                        + key + buildKeySuffix(fileName));
                ContentValues contentValues = new ContentValues();
                contentValues.put(decodeKey("").intern(), value);
                resolver.update(uri, contentValues, null, null);
            }
        } catch (Throwable ignored) {
        }
    }

    public synchronized static void putFloat(String fileName, String key, Float value) {
        if (!isAvailable()) {
            return;
        }
        try {
            ContentResolver resolver = getResolver();
            if (resolver != null) {
                Uri uri = Uri.parse(getAuthority() + decodeKey("").intern() + decodeKey("").intern()
                        + key + buildKeySuffix(fileName));
                ContentValues contentValues = new ContentValues();
                contentValues.put(decodeKey("").intern(), value);
                resolver.update(uri, contentValues, null, null);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Each element has one decoded substring replaced by another before the set is serialized, so
     * the separator can later be told apart from element text; the whole set is stored as the one
     * string from toString, in HashSet order.
     */
    public synchronized static void putStringSet(String fileName, String key, Set<String> value) {
        if (!isAvailable()) {
            return;
        }
        try {
            ContentResolver resolver = getResolver();
            if (resolver != null) {
                Uri uri = Uri.parse(getAuthority() + decodeKey("").intern() + decodeKey("").intern()
                        + key + buildKeySuffix(fileName));
                ContentValues contentValues = new ContentValues();
                Set<String> values = new HashSet<>();
                for (String v : value) {
                    values.add(v.replace(decodeKey("").intern(), decodeKey("").intern()));
                }
                contentValues.put(decodeKey("").intern(), values.toString());
                resolver.update(uri, contentValues, null, null);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * A stored "42" yields 42; a non-numeric answer makes parseInt throw NumberFormatException,
     * which is caught, so the default is returned.
     */
    public static int getInt(String fileName, String key, int defaultValue) {
        if (!isAvailable()) {
            return defaultValue;
        }
        try {
            ContentResolver resolver = getResolver();
            if (resolver != null) {
                Uri uri = Uri.parse(getAuthority() + decodeKey("").intern()
                        + decodeKey("").intern() + key + buildKeySuffix(fileName));
                String result = resolver.getType(uri);
                if (result != null && !result.equals(decodeKey("").intern())) {
                    return Integer.parseInt(result);
                }
            }
        } catch (Throwable ignored) {
        }
        return defaultValue;
    }

    /**
     * A non-numeric answer makes parseFloat throw, and the catch returns the default.
     */
    public static float getFloat(String fileName, String key, float defaultValue) {
        if (!isAvailable()) {
            return defaultValue;
        }
        try {
            ContentResolver resolver = getResolver();
            if (resolver != null) {
                Uri uri = Uri.parse(getAuthority() + decodeKey("").intern() + decodeKey("").intern()
                        + key + buildKeySuffix(fileName));
                String result = resolver.getType(uri);
                if (result != null && !result.equals(decodeKey("").intern())) {
                    return Float.parseFloat(result);
                }
            }
        } catch (Throwable ignored) {
        }
        return defaultValue;
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return getBoolean(null, key, defaultValue);
    }

    /**
     * Boolean.parseBoolean gives true only for "true" in any letter case; any other string that is
     * not the sentinel yields false rather than the default.
     */
    public static boolean getBoolean(String fileName, String key, boolean defaultValue) {
        if (!isAvailable()) {
            return defaultValue;
        }
        try {
            ContentResolver resolver = getResolver();
            if (resolver != null) {
                Uri uri = Uri.parse(getAuthority() + decodeKey("").intern() + decodeKey("").intern()
                        + key + buildKeySuffix(fileName));
                String result = resolver.getType(uri);
                if (result != null && !result.equals(decodeKey("").intern())) {
                    return Boolean.parseBoolean(result);
                }
            }
        } catch (Throwable ignored) {
        }
        return defaultValue;
    }

    public static long getLong(String key, long defaultValue) {
        return getLong(null, key, defaultValue);
    }

    /**
     * An answer outside the long range or not numeric makes parseLong throw, and the default is
     * returned.
     */
    public static long getLong(String fileName, String key, long defaultValue) {
        if (!isAvailable()) {
            return defaultValue;
        }
        try {
            ContentResolver resolver = getResolver();
            if (resolver != null) {
                Uri uri = Uri.parse(getAuthority() + decodeKey("").intern() + decodeKey("").intern()
                        + key + buildKeySuffix(fileName));
                String result = resolver.getType(uri);
                if (result != null && !result.equals(decodeKey("").intern())) {
                    return Long.parseLong(result);
                }
            }
        } catch (Throwable ignored) {
        }
        return defaultValue;
    }

    /**
     * The argument goes into buildKeySuffix, the place where the other methods put the file name,
     * after only one decoded segment, so this URI differs in shape from the per-key URI in
     * removeValue.
     */
    public static void remove(String key) {
        if (!isAvailable()) {
            return;
        }
        try {
            ContentResolver resolver = getResolver();
            if (resolver != null) {
                resolver.delete(Uri.parse(getAuthority() + decodeKey("").intern()
                        + buildKeySuffix(key)), null, null);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Characters are transformed by position modulo 4: positions 0 to 2 are XORed with one of
     * three constants and position 3 is bitwise-complemented; the cast to char keeps only the low
     * 16 bits of each result.
     */
    private static String decodeKey(String raw) {
        StringBuilder output = new StringBuilder();
        char[] chars = raw.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    output.append((char) (chars[i] ^ 0x33f68));
                    break;
                case 1:
                    output.append((char) (chars[i] ^ 0x581c6201));
                    break;
                case 2:
                    output.append((char) (chars[i] ^ 0x1c08cfa8));
                    break;
                default:
                    output.append((char) ~chars[i]);
                    break;
            }
        }
        return output.toString();
    }
}
