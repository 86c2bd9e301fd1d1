/*
 * Holds one recorded user action (action, category, timestamp and count) on top of the shared
 * BaseEvent fields, and moves it between a database row, ContentValues and JSON. fromCursor reads
 * columns by fixed position and fillContentValues writes the same eight values in the same order,
 * so the two must change together. buildJson wraps the action fields in a nested object from
 * buildMeta, while fillJson writes them flat. Every key comes from decodeString, which is pure, so
 * the same input always yields the same key.
 */
package app.device;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionEvent extends BaseEvent {
    public String action;
    public String category;
    /**
     * Separate from the inherited createTime and serialised under its own key; the value -1 is
     * what isUnset tests for.
     */
    public long timestamp;

    public int count;

    /**
     * Builds the nested object that buildJson stores, holding only action, category and count.
     * Android's JSONObject.put removes the key when the value is null, so a null action or
     * category leaves that key out.
     */
    private JSONObject buildMeta() throws JSONException {
        JSONObject obj = new JSONObject();
        String a = action;
        obj.put(decodeString("").intern(), a);
        String c = category;
        obj.put(decodeString("").intern(), c);
        int count = this.count;
        obj.put(decodeString("").intern(), count);
        return obj;
    }

    @NonNull
    @Override
    public String getEventName() {
        return decodeString("").intern();
    }

    @NonNull
    @Override
    public BaseEvent fromCursor(@NonNull Cursor cursor) {
        // Column positions 0–7 must match the order fillContentValues writes; a reordered query
        // would put values in the wrong fields without any error.
        createTime = cursor.getLong(0);
        recordId = cursor.getLong(1);
        sessionId = cursor.getString(2);
        eventType = cursor.getString(3);
        action = cursor.getString(4);
        category = cursor.getString(5);
        timestamp = cursor.getLong(6);
        count = cursor.getInt(7);
        return this;
    }

    @Override
    public void fillContentValues(@NonNull ContentValues values) {
        // The boxed Long and Integer locals select ContentValues' object overloads; the primitives
        // are boxed, so these values are never null.
        Long createTime = this.createTime;
        values.put(decodeString("").intern(), createTime);
        Long eventId = this.recordId;
        values.put(decodeString("").intern(), eventId);
        String sessionId = this.sessionId;
        values.put(decodeString("").intern(), sessionId);
        String eventType = this.eventType;
        values.put(decodeString("").intern(), eventType);
        String action = this.action;
        values.put(decodeString("").intern(), action);
        String category = this.category;
        values.put(decodeString("").intern(), category);
        Long timestamp = this.timestamp;
        values.put(decodeString("").intern(), timestamp);
        Integer count = this.count;
        values.put(decodeString("").intern(), count);
    }

    @Override
    public void fillJson(@NonNull JSONObject jsonObject) throws JSONException {
        String a = action;
        jsonObject.put(decodeString("").intern(), a);
        String c = category;
        jsonObject.put(decodeString("").intern(), c);
        long timestamp = this.timestamp;
        jsonObject.put(decodeString("").intern(), timestamp);
        long createTime = this.createTime;
        jsonObject.put(decodeString("").intern(), createTime);
        String sessionId = this.sessionId;
        jsonObject.put(decodeString("").intern(), sessionId);
        long eventId = recordId;
        jsonObject.put(decodeString("").intern(), eventId);
        int count = this.count;
        jsonObject.put(decodeString("").intern(), count);
    }

    @Override
    public String[] getFieldPairs() {
        // Sixteen strings, twice the eight values that fromCursor and fillContentValues handle.
        return new String[]{
            decodeString("").intern(),
            decodeString("").intern(),
            decodeString("").intern(),
            decodeString("").intern(),
            decodeString("").intern(),
            decodeString("").intern(),
            decodeString("").intern(),
            decodeString("").intern(),
            decodeString("").intern(),
            decodeString("").intern(),
            decodeString("").intern(),
            decodeString("").intern(),
            decodeString("").intern(),
            decodeString("").intern(),
            decodeString("").intern(),
            decodeString("").intern(),
        };
    }

    @Override
    public BaseEvent fromJson(@NonNull JSONObject json) {
        createTime = json.optLong(decodeString("").intern(), 0);
        recordId = json.optLong(decodeString("").intern(), 0);
        sessionId = json.optString(decodeString("").intern(), null);

        action = json.optString(decodeString("").intern(), null);
        category = json.optString(decodeString("").intern(), null);
        timestamp = json.optLong(decodeString("").intern(), 0);
        count = json.optInt(decodeString("").intern(), 0);
        return this;
    }


    @Override
    public JSONObject buildJson() throws JSONException {
        JSONObject par = new JSONObject();
        long createTime = this.createTime;
        par.put(decodeString("").intern(), createTime);
        long eventId = recordId;
        par.put(decodeString("").intern(), eventId);
        String sessionId = this.sessionId;
        par.put(decodeString("").intern(), sessionId);
        // TextUtils.isEmpty is true for both null and "", so either case leaves the type key out.
        if (!TextUtils.isEmpty(eventType)) {
            String type = eventType;
            par.put(decodeString("").intern(), type);
        }
        par.put(decodeString("").intern(), decodeString("").intern());
        // A constant string and the integer 1 are written for every action event, whatever its
        // fields hold.
        par.put(decodeString("").intern(), 1);
        JSONObject meta = buildMeta();
        par.put(decodeString("").intern(), meta);
        String date = this.dateString;
        par.put(decodeString("").intern(), date);
        return par;
    }


    @Override
    public String getSessionTag() {
        StringBuilder sb = new StringBuilder(super.getSessionTag());
        sb.append(decodeString("").intern());
        sb.append(action);
        sb.append(decodeString("").intern());
        sb.append(timestamp);
        return sb.toString();
    }


    public boolean isUnset() {
        return timestamp == -1;
    }


    public boolean hasMarker() {
        // Requires a non-null action; contains on null throws NullPointerException, which can
        // happen after fromJson with no action key.
        return action.contains(decodeString("").intern());
    }

    // Decodes an obfuscated string literal
    private static String decodeString(String input) {
        StringBuilder sb = new StringBuilder();
        char[] chars = input.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            // The transform cycles on the index modulo 4: indices 0, 4, 8 use the first XOR
            // constant, 1, 5, 9 the second, 2, 6, 10 the third, and 3, 7, 11 take the bitwise
            // complement. The char cast keeps only the low 16 bits of each result. XOR and
            // complement undo themselves, so applying the method twice returns the original text.
            switch (i%4) {
                case 0:
                    sb.append((char)(chars[i]^0x03fbc2));
                    break;
                case 1:
                    sb.append((char)(chars[i]^0x58624546));
                    break;
                case 2:
                    sb.append((char)(chars[i]^0x50a5824e));
                    break;
                default:
                    sb.append((char)(~chars[i]));
                    break;
            }
        }
        return sb.toString();
    }
}
