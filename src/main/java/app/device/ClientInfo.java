/*
 * Holds one immutable record of a key and a value, with an optional flag, timestamp, duration,
 * count and size, and converts it to and from JSON and to a map of strings. fromJson builds a
 * record from JSON text, while toJson and toMap write each field under a property name produced by
 * decodeString. toString returns the toJson form. A property missing from the input stays null in
 * the record rather than taking a default value.
 */
package app.device;

import android.text.TextUtils;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bytedance.embedapplog.OaidLookup;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class ClientInfo {

    /**
     * Null when fromJson found no such property or was given nothing usable for it.
     */
    public final String key;

    public final String value;

    public final Boolean enabled;

    /**
     * Null when the property was absent in the parsed JSON, and -1 when it was present but could
     * not be read as a number; duration, count and size follow the same rule.
     */
    public final Long timestamp;

    public final Long duration;

    public final Integer count;

    public final Long size;

    public ClientInfo(String key, String value, Boolean enabled, Long timestamp, Long duration, Integer count, Long size) {
        this.key = key;
        this.value = value;
        this.enabled = enabled;
        this.timestamp = timestamp;
        this.duration = duration;
        this.count = count;
        this.size = size;
    }

    /**
     * Returns null for null or empty input and for text that does not parse as a JSON object;
     * parse errors are printed and not thrown.
     */
    @AnyThread
    @Nullable
    public static ClientInfo fromJson(@Nullable String json) {
        // The five property names are worked out once, ahead of the empty check, because each one
        // is used twice below: once in has and once in the read.
        String size = decodeString("").intern();
        String count = decodeString("").intern();
        String duration = decodeString("").intern();
        String timestamp = decodeString("").intern();
        String enabled = decodeString("").intern();
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        try {
            JSONObject jsonObject = new JSONObject(json);
            // The null fallback in optString leaves key, and value on the next line, null when the
            // property is absent.
            String key = jsonObject.optString(decodeString("").intern(), null);
            String value = jsonObject.optString(decodeString("").intern(), null);
            // has separates a missing property from one whose value is false or zero, so only a
            // missing one becomes null; a value that cannot be read as a boolean gives false.
            Boolean enabledValue = jsonObject.has(enabled) ? jsonObject.optBoolean(enabled) : null;
            // A non-numeric value gives -1, while a fractional one is truncated: a value of 12.7
            // becomes 12.
            Long timestampValue = jsonObject.has(timestamp) ? jsonObject.optLong(timestamp, -1) : null;
            Long durationValue = jsonObject.has(duration) ? jsonObject.optLong(duration, -1) : null;
            Integer countValue = jsonObject.has(count) ? jsonObject.optInt(count, -1) : null;
            Long sizeValue = jsonObject.has(size) ? jsonObject.optLong(size, -1) : null;
            return new ClientInfo(key, value, enabledValue, timestampValue, durationValue, countValue, sizeValue);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Builds a new HashMap on each call, so its iteration order does not follow field order; the
     * boxed fields are turned into text with String.valueOf before OaidLookup.putIfNotNull stores
     * them.
     */
    @NonNull
    public Map<String, String> toMap() {
        Map<String, String> result = new HashMap<>();
        OaidLookup.putIfNotNull(result, decodeString("").intern(), this.key);
        OaidLookup.putIfNotNull(result, decodeString("").intern(), this.value);
        OaidLookup.putIfNotNull(result, decodeString("").intern(), String.valueOf(this.enabled));
        OaidLookup.putIfNotNull(result, decodeString("").intern(), String.valueOf(this.timestamp));
        OaidLookup.putIfNotNull(result, decodeString("").intern(), String.valueOf(this.duration));
        OaidLookup.putIfNotNull(result, decodeString("").intern(), String.valueOf(this.count));
        OaidLookup.putIfNotNull(result, decodeString("").intern(), String.valueOf(this.size));
        return result;
    }

    /**
     * Builds a new JSONObject on each call, so a caller can change the result without touching
     * this instance.
     */
    @NonNull
    public JSONObject toJson() {
        JSONObject result = new JSONObject();
        OaidLookup.putSafely(result, decodeString("").intern(), this.key);
        OaidLookup.putSafely(result, decodeString("").intern(), this.value);
        OaidLookup.putSafely(result, decodeString("").intern(), this.enabled);
        OaidLookup.putSafely(result, decodeString("").intern(), this.timestamp);
        OaidLookup.putSafely(result, decodeString("").intern(), this.duration);
        OaidLookup.putSafely(result, decodeString("").intern(), this.count);
        OaidLookup.putSafely(result, decodeString("").intern(), this.size);
        return result;
    }

    /**
     * Serializes again through toJson on every call.
     */
    @Override
    public String toString() {
        return toJson().toString();
    }

    // Reverses the per-position XOR/complement string obfuscation.
    private static String decodeString(String str) {
        // Each char is changed according to its position modulo 4: positions 0 to 2 are XORed with
        // a constant, of which only the low 16 bits survive the cast to char, and position 3 is
        // bitwise complemented, so the output is always as long as the input.
        StringBuilder result = new StringBuilder();
        char[] chars = str.toCharArray();
        for (int i = 0; i < chars.length; ++i) {
            switch (i % 4) {
                case 0:
                    result.append((char) (chars[i] ^ 0x4760c));
                    break;
                case 1:
                    result.append((char) (chars[i] ^ 0x588d0b86));
                    break;
                case 2:
                    result.append((char) (chars[i] ^ 0xebefeabb));
                    break;
                default:
                    result.append((char) ~chars[i]);
                    break;
            }
        }
        return result.toString();
    }
}
