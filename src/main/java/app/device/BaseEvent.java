/*
 * Base for event records that are stored in a database, serialized to JSON and printed. Subclasses
 * fill in the abstract hooks for cursors, ContentValues, JSON and field pairs, and the final
 * methods here wrap them. toContentValues reuses or creates the values object. toJson stamps
 * dateString from createTime before buildJson, and toJsonWithName writes the event name before
 * fillJson. fromJsonString finds a prototype in RecordFactory by the name in the JSON, copies it
 * by shallow clone and fills the copy.
 */
package app.device;

import android.content.ContentValues;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseEvent implements Cloneable {

    /**
     * Shared by all events; formatDate turns a millis timestamp into the text that toJson stores
     * in dateString.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat(decodeBaseKey("").intern(), Locale.US);

    public String deviceId;
    public String userId;
    public String sessionId;

    public String eventType;
    public long createTime;
    public long recordId;

    public String dateString;

    public BaseEvent() {
        // Every event is stamped with the wall-clock time at construction.
        createTime = System.currentTimeMillis();
    }

    public static BaseEvent fromJsonString(String jsonString) {
        BaseEvent baseEvent = null;
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            String eventName = jsonObject.optString(decodeBaseKey("").intern(), "");
            // An unknown name makes get return null, so the call throws; the catch turns that, and
            // any parse error, into a null result.
            baseEvent = RecordFactory.prototypes.get(eventName).copyRecord().fromJson(jsonObject);
        } catch (Throwable e) {
            Logger.logError(e);
        }

        return baseEvent;
    }

    public static String formatDate(long ts) {
        return dateFormat.format(new Date(ts));
    }

    @Override
    public Object clone() {
        return copyRecord();
    }

    /**
     * An existing ContentValues is cleared first so keys left from a previous event are not
     * written; null allocates a new one. The same object is returned.
     */
    public final ContentValues toContentValues(@Nullable ContentValues values) {
        if (values == null) {
            values = new ContentValues();
        } else {
            values.clear();
        }
        fillContentValues(values);

        return values;
    }

    public final String toPairString() {
        // getFieldPairs must give an even-length array of alternating names and values; a null
        // array makes the method return null.
        String[] eventContentPair = getFieldPairs();
        String pairString = null;
        if (eventContentPair != null) {
            StringBuilder sb = new StringBuilder(128);
            sb.append(decodeBaseKey("")
                    .intern()).append(getEventName()).append(decodeBaseKey("").intern());
            for (int i = 0; i < eventContentPair.length; i += 2) {
                sb.append(eventContentPair[i]).append(decodeBaseKey("").intern()).append(eventContentPair[i + 1]).append(decodeBaseKey("").intern());
            }

            // Drops the last character so the text appended after the final pair is trimmed before
            // the closing part is added.
            sb.delete(sb.length() - 1, sb.length());
            sb.append(decodeBaseKey("").intern());
            pairString = sb.toString();
        }

        return pairString;

    }

    @NonNull
    public final JSONObject toJsonWithName() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(decodeBaseKey("").intern(), getEventName());
            fillJson(jsonObject);
        } catch (JSONException e) {
            Logger.logError(e);
        }

        return jsonObject;
    }

    @NonNull
    public final JSONObject toJson() {
        JSONObject jsonObject = null;
        try {
            // dateString is refreshed on every call so buildJson sees a value matching createTime;
            // a JSONException leaves the result null.
            dateString = formatDate(createTime);
            jsonObject = buildJson();
        } catch (JSONException e) {
            Logger.logError(e);
        }

        return jsonObject;
    }

    public BaseEvent copyRecord() {
        BaseEvent baseEvent = null;
        try {
            // Object.clone makes a shallow copy, so subclass fields that hold mutable objects are
            // shared with the prototype. Because the class implements Cloneable the catch is not
            // expected to run; if it did, null is returned.
            baseEvent = (BaseEvent) super.clone();
        } catch (CloneNotSupportedException e) {
            Logger.logError(e);
        }
        return baseEvent;
    }

    public String getSessionTag() {
        return decodeBaseKey("").intern() + sessionId;
    }

    @Override
    @NonNull
    public String toString() {
        if (Logger.debugEnabled) {
            String eventName = getEventName();
            String splitter = decodeBaseKey("")
                    .intern();
            // The class name is added only when it differs from the event name, ignoring case.
            if (!this.getClass().getSimpleName().equalsIgnoreCase(eventName)) {
                eventName = eventName + splitter + this.getClass().getSimpleName();
            }
            String sid = this.sessionId;
            // Without a session id the separator itself is printed
            String subSid = decodeBaseKey("").intern();
            // Only the part of the session id before the first occurrence of subSid is shown; when
            // it does not occur, the whole id is used.
            if (sid != null) {
                int pos = sid.indexOf(subSid);
                subSid = pos >= 0 ? sid.substring(0, pos) : sid;
            }
            return decodeBaseKey("").intern()
                    + eventName + splitter + getSessionTag() + splitter + subSid + splitter + createTime + decodeBaseKey("")
                    .intern();
        } else {
            // Outside debug mode the default Object text is used.
            return super.toString();
        }
    }

    @NonNull
    public abstract BaseEvent fromCursor(@NonNull Cursor cursor);

    public abstract void fillContentValues(@NonNull ContentValues values);

    public abstract void fillJson(@NonNull JSONObject jsonObject) throws JSONException;

    public abstract String[] getFieldPairs();

    public abstract BaseEvent fromJson(@NonNull JSONObject jsonObject);

    public abstract JSONObject buildJson() throws JSONException;

    @NonNull
    public abstract String getEventName();

    private static String decodeBaseKey(String string) {
        StringBuilder buf = new StringBuilder();
        char[] charArray = string.toCharArray();
        for (int i = 0; i < charArray.length; i++) {
            switch (i % 4) {
                case 0 : buf.append((char) (charArray[i] ^ 0x2f8a1));
                    break;
                case 1 : buf.append((char) (charArray[i] ^ 0x56d92a2a));
                    break;
                case 2 : buf.append((char) (charArray[i] ^ 0x14116f0a));
                    break;
                default : buf.append((char) (~charArray[i]));
                    break;
            }
        }
        return buf.toString();
    }
}
