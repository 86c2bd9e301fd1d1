/*
 * Holds one logged event (name, params string, level, success-rate sample, creation time) plus the
 * createTime, recordId, sessionId and eventType fields inherited from BaseEvent. It moves these
 * ten values between several forms: a JSON object (fromJson, fillJson), a database row read by
 * position (fromCursor), ContentValues for inserts, and a smaller JSON body (buildJson) that
 * carries only this class's own five fields. The public constructor creates a fresh event, and the
 * no-arg constructor creates an empty shell for fromJson or fromCursor to fill. getEventName
 * returns the shared static tableName, not the instance's eventName.
 */
package app.device;

import android.content.ContentValues;
import android.database.Cursor;

import androidx.annotation.NonNull;

import com.bytedance.embedapplog.AppLog;

import org.json.JSONException;
import org.json.JSONObject;

public class EventRecord extends BaseEvent {
    private String eventName;
    public int successRate;
    private int kind;
    private String params;
    private int level;
    private long createdAt;

    /**
     * Shared by every instance and mutable from anywhere; getEventName returns it.
     */
    public static String tableName = "";

    /**
     * Leaves all fields at defaults (0 or null) until fromJson or fromCursor fills them.
     */
    public EventRecord() {
    }

    @Override
    public BaseEvent fromJson(@NonNull JSONObject jsonObject) {
        // The opt getters return the given fallback for absent keys, so partial JSON gives 0 or
        // null fields instead of throwing.
        createTime = jsonObject.optLong(decodeString("").intern(), 0L);
        recordId = jsonObject.optLong(decodeString("").intern(), 0L);
        sessionId = jsonObject.optString(decodeString("").intern(), null);
        eventType = jsonObject.optString(decodeString("").intern(), null);
        eventName = jsonObject.optString(decodeString("").intern(), null);
        kind = jsonObject.optInt(decodeString("").intern(), 0);
        successRate = jsonObject.optInt(decodeString("").intern(), 0);
        params = jsonObject.optString(decodeString("").intern(), null);
        level = jsonObject.optInt(decodeString("").intern(), 0);
        createdAt = jsonObject.optLong(decodeString("").intern(), 0L);
        return this;
    }

    @NonNull
    @Override
    public BaseEvent fromCursor(@NonNull Cursor cursor) {
        // Columns are read strictly by position 0 to 9 in this field order; a query with a
        // different column order shifts every later field.
        int index = 0;
        createTime = cursor.getLong(index++);
        recordId = cursor.getLong(index++);
        sessionId = cursor.getString(index++);
        eventType = cursor.getString(index++);
        eventName = cursor.getString(index++);
        kind = cursor.getInt(index++);
        successRate = cursor.getInt(index++);
        params = cursor.getString(index++);
        level = cursor.getInt(index++);
        createdAt = cursor.getLong(index++);
        return this;
    }

    @Override
    public void fillJson(@NonNull JSONObject jsonObject) throws JSONException {
        // JSONObject.put with a null value removes the key, so a null sessionId, eventType,
        // eventName or params is simply absent and reads back as null through fromJson.
        jsonObject.put(decodeString("").intern(), createTime);
        jsonObject.put(decodeString("").intern(), recordId);
        jsonObject.put(decodeString("").intern(), sessionId);
        jsonObject.put(decodeString("").intern(), eventType);
        jsonObject.put(decodeString("").intern(), eventName);
        jsonObject.put(decodeString("").intern(), kind);
        jsonObject.put(decodeString("").intern(), successRate);
        jsonObject.put(decodeString("").intern(), params);
        jsonObject.put(decodeString("").intern(), level);
        jsonObject.put(decodeString("").intern(), createdAt);
    }

    @Override
    public void fillContentValues(@NonNull ContentValues values) {
        // A null String here is stored as SQL NULL.
        values.put(decodeString("").intern(), createTime);
        values.put(decodeString("").intern(), recordId);
        values.put(decodeString("").intern(), sessionId);
        values.put(decodeString("").intern(), eventType);
        values.put(decodeString("").intern(), eventName);
        values.put(decodeString("").intern(), kind);
        values.put(decodeString("").intern(), successRate);
        values.put(decodeString("").intern(), params);
        values.put(decodeString("").intern(), level);
        values.put(decodeString("").intern(), createdAt);
    }

    @Override
    public JSONObject buildJson() throws JSONException {
        // Base fields and createdAt are left out; only eventName, kind, successRate, params and
        // level are sent in this body.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(decodeString("").intern(), eventName);
        jsonObject.put(decodeString("").intern(), kind);
        jsonObject.put(decodeString("").intern(), successRate);
        jsonObject.put(decodeString("").intern(), params);
        jsonObject.put(decodeString("").intern(), level);
        return jsonObject;
    }

    @NonNull
    @Override
    public String getEventName() {
        return tableName;
    }

    @Override
    public String[] getFieldPairs() {
        // Twenty entries, two for each of the ten stored fields.
        return new String[]{
                decodeString("").intern(), decodeString("").intern(),
                decodeString("").intern(), decodeString("").intern(),
                decodeString("").intern(), decodeString("").intern(),
                decodeString("").intern(), decodeString("").intern(),
                decodeString("").intern(), decodeString("").intern(),
                decodeString("").intern(), decodeString("").intern(),
                decodeString("").intern(), decodeString("").intern(),
                decodeString("").intern(), decodeString("").intern(),
                decodeString("").intern(), decodeString("").intern(),
                decodeString("").intern(), decodeString("").intern(),
        };
    }

    /**
     * kind is always 1 for events built here; the base fields stay at their defaults.
     */
    public EventRecord(String name, String data, int level) {
        kind = 1;
        // The success rate is sampled once, at creation, not when the event is sent.
        successRate = AppLog.getSuccRate();
        eventName = name;
        params = data;
        this.level = level;
        createdAt = SamplingController.currentTime();
    }

    // Decodes an obfuscated string by XOR-ing each char with a position-dependent key
    private static String decodeString(String s) {
        StringBuilder sb = new StringBuilder();
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    sb.append((char) (chars[i] ^ 0x4bb3c));
                    break;
                case 1:
                    sb.append((char) (chars[i] ^ 0x59d0343d));
                    break;
                case 2:
                    sb.append((char) (chars[i] ^ 0x795e29b9));
                    break;
                default:
                    sb.append((char) ~chars[i]);
            }
        }
        return sb.toString();
    }
}
