/*
 * A stored custom event: a name, params as JSON text and a plain flag, on top of BaseEvent's
 * common fields. It moves between three forms. The first is a database row, where getFieldPairs
 * gives the columns, fillContentValues writes them and fromCursor reads them. The second is a flat
 * JSON copy with the same keys, through fillJson and fromJson. The third is the upload JSON from
 * buildJson, where params becomes a nested object and datetime is added. toJsonString is the hook
 * through which subclasses refresh params before it is written.
 */
package app.device;

import android.content.ContentValues;
import android.database.Cursor;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

// a custom (v3) event as the host sends it through AppLog.onEventV3: name, params JSON, whether it is a plain event
public class PendingRecord extends BaseEvent {
    /**
     * Held as text; buildJson parses it, so it has to be null or the text of a JSON object.
     */
    protected String params;
    protected boolean plain;
    private String event;

    public PendingRecord() {
    }

    public PendingRecord(String event, boolean plain, String params) {
        this.event = event;
        this.plain = plain;
        this.params = params;
    }

    // fills params; subclasses build it from their fields
    public void toJsonString() throws JSONException {
    }

    @NonNull
    @Override
    public BaseEvent fromCursor(@NonNull Cursor cursor) {
        // Columns are read by position, so the cursor must return them in getFieldPairs' order:
        // time, index, session, ab_sdk_version, event, is_bav, params, user id, device id.
        int i = 0;
        createTime = cursor.getLong(i++);
        recordId = cursor.getLong(i++);
        sessionId = cursor.getString(i++);
        eventType = cursor.getString(i++);
        event = cursor.getString(i++);
        // Stored as 1 or 0; any value other than 1 reads as false.
        plain = cursor.getInt(i++) == 1;
        params = cursor.getString(i++);
        userId = cursor.getString(i++);
        deviceId = cursor.getString(i);
        return this;
    }

    @Override
    public void fillContentValues(@NonNull ContentValues values) {
        // If building params fails, the error is logged and the row is still written with params
        // as it was.
        try {
            toJsonString();
        } catch (JSONException e) {
            Logger.logError(e);
        }
        values.put("local_time_ms", createTime);
        values.put("tea_event_index", recordId);
        values.put("session_id", sessionId);
        values.put("ab_sdk_version", eventType);
        values.put("event", event);
        values.put("is_bav", plain ? 1 : 0);
        values.put("params", params);
        values.put("user_unique_id", userId);
        values.put("device_id", deviceId);
    }

    @Override
    public void fillJson(@NonNull JSONObject json) throws JSONException {
        json.put("local_time_ms", createTime);
        json.put("tea_event_index", recordId);
        json.put("session_id", sessionId);
        json.put("ab_sdk_version", eventType);
        json.put("event", event);
        json.put("is_bav", plain ? 1 : 0);
        json.put("params", params);
        json.put("user_unique_id", userId);
        json.put("device_id", deviceId);
    }

    @Override
    public String[] getFieldPairs() {
        // Nine pairs of column name and SQL type, in the same order that fromCursor reads them.
        return new String[]{"local_time_ms", "integer", "tea_event_index", "integer", "session_id", "varchar",
                "ab_sdk_version", "varchar", "event", "varchar", "is_bav", "integer", "params", "varchar",
                "user_unique_id", "varchar", "device_id", "varchar"};
    }

    @Override
    public BaseEvent fromJson(@NonNull JSONObject json) {
        createTime = json.optLong("local_time_ms", 0L);
        recordId = json.optLong("tea_event_index", 0L);
        // On Android, fillJson's put of a null value drops the key, and the null fallback here
        // turns a missing key back into null.
        sessionId = json.optString("session_id", null);
        eventType = json.optString("ab_sdk_version", null);
        event = json.optString("event", null);
        plain = json.optInt("is_bav", 0) == 1;
        params = json.optString("params", null);
        userId = json.optString("user_unique_id", null);
        deviceId = json.optString("device_id", null);
        return this;
    }

    @Override
    public JSONObject buildJson() throws JSONException {
        // Refreshes params first, so a subclass's current fields are included in the upload.
        toJsonString();
        JSONObject json = new JSONObject();
        json.put("local_time_ms", createTime);
        json.put("tea_event_index", recordId);
        json.put("session_id", sessionId);
        json.put("event", event);
        // params becomes a nested object; text that is not a JSON object throws JSONException to
        // the caller.
        if (params != null) {
            json.put("params", new JSONObject(params));
        }
        json.put("is_bav", plain ? 1 : 0);
        // dateString comes from BaseEvent. ab_sdk_version, the user id and the device id are not
        // included in this form.
        json.put("datetime", dateString);
        return json;
    }

    @NonNull
    @Override
    public String getEventName() {
        // Every instance reports "eventv3", whatever its own event name is.
        return "eventv3";
    }
}
