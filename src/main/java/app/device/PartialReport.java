/*
 * Carries one report record (key, owner, scope, start and end time, an extras string) on top of
 * the shared event fields inherited from BaseEvent. The same twelve values move between three
 * forms: a database row through fromCursor and fillContentValues, a flat JSON object through
 * fillJson and fromJson, and an outgoing JSON built over the parsed extras by buildJson. Every
 * column and key name is produced by decodeText at each call. The column order read in fromCursor
 * follows the order written in fillContentValues.
 */
package app.device;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

public class PartialReport extends BaseEvent {
    private String key;
    private String owner;
    private long startTime;
    private long endTime;
    private String extras;
    private String scope;

    /**
     * Sets only the report's own fields; the inherited ones such as createTime, recordId and
     * sessionId keep their defaults until something else assigns them.
     */
    public PartialReport(String key, String owner, String scope, long startTime, long endTime, String extras) {
        this.key = key;
        this.owner = owner;
        this.scope = scope;
        this.startTime = startTime;
        this.endTime = endTime;
        this.extras = extras;
    }

    @Override
    @NonNull
    public BaseEvent fromCursor(@NonNull Cursor cursor) {
        // Reads by position, so the cursor must already sit on a row whose columns 0 to 11 come in
        // exactly this order; a reordered projection silently fills the wrong fields.
        this.createTime = cursor.getLong(0);
        this.recordId = cursor.getLong(1);
        this.sessionId = cursor.getString(2);
        this.eventType = cursor.getString(3);
        this.key = cursor.getString(4);
        this.owner = cursor.getString(5);
        this.startTime = cursor.getLong(6);
        this.endTime = cursor.getLong(7);
        this.extras = cursor.getString(8);
        this.scope = cursor.getString(9);
        this.userId = cursor.getString(10);
        this.deviceId = cursor.getString(11);
        return this;
    }

    @Override
    public void fillContentValues(@NonNull ContentValues contentValues) {
        // Writes the same twelve values in the same sequence that fromCursor reads them back, so
        // the two must be changed together.
        contentValues.put(decodeText("").intern(), this.createTime);
        contentValues.put(decodeText("").intern(), this.recordId);
        contentValues.put(decodeText("").intern(), this.sessionId);
        contentValues.put(decodeText("").intern(), this.eventType);
        contentValues.put(decodeText("").intern(), this.key);
        contentValues.put(decodeText("").intern(), this.owner);
        contentValues.put(decodeText("").intern(), this.startTime);
        contentValues.put(decodeText("").intern(), this.endTime);
        contentValues.put(decodeText("").intern(), this.extras);
        contentValues.put(decodeText("").intern(), this.scope);
        contentValues.put(decodeText("").intern(), this.userId);
        contentValues.put(decodeText("").intern(), this.deviceId);
    }

    @Override
    public void fillJson(@NonNull JSONObject json) throws JSONException {
        json.put(decodeText("").intern(), this.createTime);
        json.put(decodeText("").intern(), this.recordId);
        json.put(decodeText("").intern(), this.sessionId);
        json.put(decodeText("").intern(), this.eventType);
        json.put(decodeText("").intern(), this.key);
        json.put(decodeText("").intern(), this.owner);
        json.put(decodeText("").intern(), this.startTime);
        json.put(decodeText("").intern(), this.endTime);
        json.put(decodeText("").intern(), this.extras);
        json.put(decodeText("").intern(), this.scope);
        json.put(decodeText("").intern(), this.userId);
        json.put(decodeText("").intern(), this.deviceId);
    }

    @Override
    public String[] getFieldPairs() {
        // Returns 24 entries, each decoded and interned in the same way as the keys elsewhere in
        // this class.
        return new String[]{decodeText("").intern(), decodeText("").intern(), decodeText("").intern(), decodeText("").intern(), decodeText("").intern(), decodeText("").intern(), decodeText("").intern(), decodeText("").intern(), decodeText("").intern(), decodeText("").intern(), decodeText("").intern(), decodeText("").intern(), decodeText("").intern(), decodeText("").intern(), decodeText("").intern(), decodeText("").intern(), decodeText("").intern(), decodeText("").intern(), decodeText("").intern(), decodeText("").intern(), decodeText("").intern(), decodeText("").intern(), decodeText("").intern(), decodeText("").intern()};
    }

    @Override
    public BaseEvent fromJson(@NonNull JSONObject json) {
        // Absent keys fall back to 0 for the long fields and null for the string fields, so a
        // partial object still yields a usable record.
        this.createTime = json.optLong(decodeText("").intern(), 0);
        this.recordId = json.optLong(decodeText("").intern(), 0);
        this.sessionId = json.optString(decodeText("").intern(), null);
        this.eventType = json.optString(decodeText("").intern(), null);
        this.key = json.optString(decodeText("").intern(), null);
        this.owner = json.optString(decodeText("").intern(), null);
        this.startTime = json.optLong(decodeText("").intern(), 0);
        this.endTime = json.optLong(decodeText("").intern(), 0);
        this.extras = json.optString(decodeText("").intern(), null);
        this.scope = json.optString(decodeText("").intern(), null);
        this.userId = json.optString(decodeText("").intern(), null);
        this.deviceId = json.optString(decodeText("").intern(), null);
        return this;
    }

    @Override
    public JSONObject buildJson() throws JSONException {
        // Non-empty extras must be valid JSON or the constructor throws JSONException out of this
        // method; null or empty extras give an empty object instead.
        JSONObject jsonObject = !TextUtils.isEmpty(this.extras) ? new JSONObject(this.extras) : null;
        if (jsonObject == null) {
            jsonObject = new JSONObject();
        }
        // These puts run after extras is parsed, so any extras key with the same name is
        // overwritten by the record's own value.
        jsonObject.put(decodeText("").intern(), this.createTime);
        jsonObject.put(decodeText("").intern(), this.recordId);
        jsonObject.put(decodeText("").intern(), this.sessionId);
        // eventType, userId and deviceId are added only when non-empty, while the other fields are
        // always written, even as null.
        if (!TextUtils.isEmpty(this.eventType)) {
            jsonObject.put(decodeText("").intern(), this.eventType);
        }
        jsonObject.put(decodeText("").intern(), this.key);
        jsonObject.put(decodeText("").intern(), this.owner);
        jsonObject.put(decodeText("").intern(), this.startTime);
        jsonObject.put(decodeText("").intern(), this.endTime);
        jsonObject.put(decodeText("").intern(), this.scope);
        // dateString comes from BaseEvent and is the only value here that fillJson and fromJson do
        // not carry.
        jsonObject.put(decodeText("").intern(), this.dateString);
        if (!TextUtils.isEmpty(this.userId)) {
            jsonObject.put(decodeText("").intern(), this.userId);
        }
        if (!TextUtils.isEmpty(this.deviceId)) {
            jsonObject.put(decodeText("").intern(), this.deviceId);
        }
        return jsonObject;
    }

    @Override
    public String getSessionTag() {
        // String concatenation turns a null owner or scope into the text "null" rather than
        // throwing.
        return this.owner + decodeText("").intern() + this.scope;
    }

    public String getOwner() {
        return this.owner;
    }

    public String getScope() {
        return this.scope;
    }

    /**
     * Leaves every field at its default so that fromCursor or fromJson can fill the instance
     * afterwards.
     */
    public PartialReport() {
    }

    @Override
    @NonNull
    public String getEventName() {
        return decodeText("").intern();
    }

    // Decodes an obfuscated string constant.
    private static String decodeText(String str) {
        // XORs each character with one of four values chosen by its index mod 4 and keeps the low
        // 16 bits through the char cast; for example index 5 gives 5 % 4 = 1 and uses the second
        // value.
        StringBuilder sb = new StringBuilder();
        char[] chars = str.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    sb.append((char) (chars[i] ^ 0x2e5c9));
                    break;
                case 1:
                    sb.append((char) (chars[i] ^ 0x56cd5d24));
                    break;
                case 2:
                    sb.append((char) (chars[i] ^ 0xe2b43665));
                    break;
                default:
                    // Every fourth character, at indexes 3, 7 and so on, is bit-inverted instead
                    // of XORed.
                    sb.append((char) ~chars[i]);
                    break;
            }
        }
        return sb.toString();
    }
}
