/*
 * A persisted event record that carries the same fields between a database cursor, ContentValues
 * rows, JSON objects and an upload payload, with every key produced at run time by the private
 * decryptString helper. fromCursor and fillContentValues handle seven fields including sessionId2
 * and type. fillJson and fromJson round-trip only five of them, and buildJson assembles a separate
 * payload that adds dateString and, when set, the crash flag, while leaving out empty user and
 * device ids. fromCursor reads columns by position, so the cursor must supply them in the order
 * read there.
 */
package app.device;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

public class AppEventRecord extends BaseEvent {
    /**
     * Declared volatile so a write made on one thread is visible to readers on other threads
     * without locking.
     */
    public volatile boolean isSaved;
    public int type;
    /**
     * Read only by buildJson, which writes the crash key when this is true and leaves the key out
     * otherwise.
     */
    public boolean isCrashed;


    /**
     * Stored by fillContentValues and restored by fromCursor, but not carried by fillJson,
     * fromJson or buildJson.
     */
    public String sessionId2;

    @NonNull
    @Override
    public String getEventName() {
        return decryptString(
                ""
        ).intern();
    }

    @NonNull
    @Override
    public BaseEvent fromCursor(@NonNull Cursor cursor) {

        // Columns are read strictly by position: createTime, recordId, sessionId, sessionId2,
        // type, userId, deviceId. A cursor with these columns in another order would put values
        // into the wrong fields or fail on type conversion.
        int idx = 0;
        this.createTime = cursor.getLong(idx++);
        this.recordId = cursor.getLong(idx++);
        this.sessionId = cursor.getString(idx++);
        this.sessionId2 = cursor.getString(idx++);
        this.type = cursor.getInt(idx++);
        this.userId = cursor.getString(idx++);
        // The last column is read without incrementing, since no later index is needed.
        this.deviceId = cursor.getString(idx);
        return this;
    }

    @Override
    public void fillContentValues(@NonNull ContentValues values) {
        // Writes the same seven fields that fromCursor reads back. Each key is rebuilt on every
        // call, and intern makes equal keys share one String instance.
        values.put(decryptString(
                ""
        ).intern(), createTime);
        values.put(decryptString(
                ""
        ).intern(), recordId);
        values.put(decryptString(
                ""
        ).intern(), sessionId);
        values.put(decryptString(
                ""
        ).intern(), sessionId2);
        values.put(decryptString(
                ""
        ).intern(), type);
        values.put(decryptString(
                ""
        ).intern(), userId);
        values.put(decryptString(
                ""
        ).intern(), deviceId);
    }

    @Override
    public void fillJson(@NonNull JSONObject json) throws JSONException {

        // Only five fields go into the JSON here. sessionId2 and type stay out, so a record
        // rebuilt by fromJson keeps whatever those two fields already held.
        json.put(decryptString(
                ""
        ).intern(), createTime);
        json.put(decryptString(
                ""
        ).intern(), recordId);
        json.put(decryptString(
                ""
        ).intern(), sessionId);
        json.put(decryptString(
                ""
        ).intern(), userId);
        json.put(decryptString(
                ""
        ).intern(), deviceId);
    }

    @Override
    public String[] getFieldPairs() {
        // Returns fourteen names in groups of four, four, two and four, an even count. Each name
        // is computed anew on every call.
        return new String[]{
                decryptString(
                        ""
                ).intern(),
                decryptString(
                        ""
                ).intern(),
                decryptString(
                        ""
                ).intern(),
                decryptString(
                        ""
                ).intern(),

                decryptString(
                        ""
                ).intern(),
                decryptString(
                        ""
                ).intern(),
                decryptString(
                        ""
                ).intern(),
                decryptString(
                        ""
                ).intern(),

                decryptString(
                        ""
                ).intern(),
                decryptString(
                        ""
                ).intern(),

                decryptString(
                        ""
                ).intern(),
                decryptString(
                        ""
                ).intern(),
                decryptString(
                        ""
                ).intern(),
                decryptString(
                        ""
                ).intern()

        };
    }

    @Override
    public BaseEvent fromJson(@NonNull JSONObject json) {
        // Missing keys fall back to 0 for the two longs and to null for the three strings, so
        // reading a partial object never leaves stale values in these five fields.
        this.createTime = json.optLong(decryptString(
                ""
        ).intern(), 0);
        this.recordId = json.optLong(decryptString(
                ""
        ).intern(), 0);
        this.sessionId = json.optString(decryptString(
                ""
        ).intern(), null);
        this.userId = json.optString(decryptString(
                ""
        ).intern(), null);
        this.deviceId = json.optString(decryptString(
                ""
        ).intern(), null);

        return this;
    }

    @Override
    public JSONObject buildJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(decryptString(
                ""
        ).intern(), createTime);
        json.put(decryptString(
                ""
        ).intern(), recordId);
        json.put(decryptString(
                ""
        ).intern(), this.sessionId);

        // The crash flag is written only when true, so normal sessions send no crash key at all
        // rather than false.
        if (isCrashed) {
            json.put(decryptString(
                    ""
            ).intern(), isCrashed);
        }

        // Written without a check. org.json's put removes the key when the value is null, so an
        // unset dateString simply leaves it out.
        json.put(decryptString(
                ""
        ).intern(), this.dateString);

        // TextUtils.isEmpty treats null and "" alike, so unset or blank ids are both omitted.
        if (!TextUtils.isEmpty(this.userId)) {
            json.put(decryptString(
                    ""
            ).intern(), this.userId);
        }

        if (!TextUtils.isEmpty(this.deviceId)) {
            json.put(decryptString(
                    ""
            ).intern(), this.deviceId);
        }
        return json;
    }

    /**
     * XORs each character with one of four masks chosen by its index modulo 4, cycling through
     * them. The cast to char keeps only the low 16 bits of the result. For example, at index 6, 6
     * % 4 is 2, so that character is XORed with 0xbf30.
     */
    private static String decryptString(String encryptedString) {
        StringBuilder decryptedString = new StringBuilder();
        char[] chars = encryptedString.toCharArray();
        int mask = 0;
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    mask = 0x2f5da;
                    break;
                case 1:
                    mask = 0x56d90fc3;
                    break;
                case 2:
                    mask = 0x1404bf30;
                    break;
                default:
                    // Every fourth position uses all ones, which flips all 16 bits of the
                    // character.
                    mask = 0xFFFFFFFF;
                    break;
            }

            decryptedString.append((char) (chars[i] ^ mask));
        }
        return decryptedString.toString();
    }
}
