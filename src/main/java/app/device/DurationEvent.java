/*
 * Represents a timed span event that adds an end time and a duration in milliseconds to
 * BaseEvent's fields. buildJson writes these fields into a fresh JSONObject, with each key taken
 * from the class's private decodeString helper. getEventName and getSessionTag also build their
 * strings through that helper.
 */
package app.device;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

public class DurationEvent
        extends BaseEvent {
    /**
     * Length of the span in milliseconds. buildJson sends it in whole seconds, and getSessionTag
     * appends the raw millisecond value.
     */
    public long durationMs;
    /**
     * Wall-clock end of the span. SessionManager.getSessionInfo sets it to
     * System.currentTimeMillis().
     */
    public long endTime;

    @Override
    @NonNull
    public BaseEvent fromCursor(@NonNull Cursor paramCursor) {
        Logger.logError(null);
        return this;
    }

    @Override
    public void fillContentValues(@NonNull ContentValues values) {
        Logger.logError(null);
    }

    @Override
    public void fillJson(@NonNull JSONObject object) {
        Logger.logError(null);
    }

    @Override
    public BaseEvent fromJson(@NonNull JSONObject object) {
        Logger.logError(null);
        return this;
    }

    @Override
    public JSONObject buildJson() throws JSONException {
        JSONObject object = new JSONObject();
        object.put(decodeString("").intern(), this.createTime);
        object.put(decodeString("").intern(), this.recordId);
        object.put(decodeString("").intern(), this.sessionId);
        object.put(decodeString("").intern(), this.endTime);
        // Integer division truncates to whole seconds, so 2999 ms becomes 2.
        object.put(decodeString("").intern(), this.durationMs / 1000);
        object.put(decodeString("").intern(), this.dateString);
        // userId and deviceId are added only when they are non-null and non-empty, so otherwise
        // the key is absent rather than blank.
        if (!TextUtils.isEmpty(this.userId)) {
            object.put(decodeString("").intern(), this.userId);
        }
        if (!TextUtils.isEmpty(this.deviceId)) {
            object.put(decodeString("").intern(), this.deviceId);
        }
        return object;
    }

    @Override
    @NonNull
    public String getEventName() {
        return decodeString("").intern();
    }

    @Override
    public String[] getFieldPairs() {
        return null;
    }

    @Override
    public String getSessionTag() {
        // Appends a separator string and the millisecond duration to the base tag, so spans that
        // share a base tag but differ in duration get different tags.
        return super.getSessionTag() + decodeString("").intern() + this.durationMs;
    }

    /**
     * Builds a string of the same length as the input by XOR-ing each char with one of four
     * constants, chosen by index % 4. The int result is cast to char, so only its low 16 bits are
     * kept.
     */
    private static String decodeString(String result) {
        StringBuilder localBuilder = new StringBuilder();
        char[] arrayOfChar1 = result.toCharArray();
        for (int i = 0; i < arrayOfChar1.length; i++) {
            switch (i % 4) {
                case 0:
                    localBuilder.append((char) (arrayOfChar1[i] ^ 0x34D87));
                    break;
                case 1:
                    localBuilder.append((char) (arrayOfChar1[i] ^ 0x581E249D));
                    break;
                case 2:
                    localBuilder.append((char) (arrayOfChar1[i] ^ 0x1DD79D67));
                    break;
                default:
                    localBuilder.append((char) (arrayOfChar1[i] ^ 0xFFFFFFFF));
                    break;
            }
        }
        return localBuilder.toString();
    }
}
