/*
 * Turns a JSON array of stored record entries back into PendingRecord objects and saves each one
 * through AppRuntime.save. Each entry is read for an event name, a timestamp string, a 0/1 flag
 * and a nested object. createRecord builds the record and parses the timestamp into createTime.
 * For an empty event name it returns null, and that entry is skipped.
 */
package app.device;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecordParser {

    public static PendingRecord createRecord(String event, String timestamp, boolean pos, JSONObject object) {
        PendingRecord pendingRecord = null;
        if (!TextUtils.isEmpty(event)) {
            // The nested object is kept as its JSON text, or null when absent.
            pendingRecord = new PendingRecord(event, pos, object != null ? object.toString() : null);
            if (!TextUtils.isEmpty(event)) {
                try {
                    // A timestamp that is not a decimal long, such as "abc", is logged and
                    // createTime keeps its earlier value.
                    pendingRecord.createTime = Long.parseLong(timestamp);
                } catch (NumberFormatException e) {
                    Logger.logError(e);
                }
            }
        } else if (Logger.debugEnabled) {
            Logger.debug(decodeParserKey("")
                    .intern() + event, null);
        }

        return pendingRecord;
    }

    public static void parseRecordArray(String records) {
        try {
            JSONArray recordArray = new JSONArray(records);
            for (int i = 0; i < recordArray.length(); i++) {
                JSONObject object = recordArray.getJSONObject(i);
                // getString, getInt and getJSONObject throw on a missing key. One malformed entry
                // therefore ends the loop through the catch below: entries before it are already
                // saved, and the rest are not processed.
                String event = object.getString(decodeParserKey("").intern());
                String timestamp = object.getString(decodeParserKey("").intern());
                // Only the value 1 maps to true; 0 or any other number gives false.
                boolean pos = object.getInt(decodeParserKey("").intern()) == 1;
                JSONObject nested = object.getJSONObject(decodeParserKey("")
                        .intern());
                PendingRecord p = createRecord(event, timestamp, pos, nested);
                if (p != null) {
                    if (Logger.debugEnabled) {
                        Logger.debug(decodeParserKey("")
                                .intern() + event, null);
                    }
                    AppRuntime.save(p);
                }
            }
        } catch (JSONException e) {
            Logger.logError(e);
        }
    }

    private static String decodeParserKey(String string) {
        StringBuilder buf = new StringBuilder();
        char[] charArray = string.toCharArray();
        for (int i = 0; i < charArray.length; i++) {
            switch (i % 4) {
                case 0 : buf.append((char) (charArray[i] ^ 0x3cfee));
                    break;
                case 1 : buf.append((char) (charArray[i] ^ 0x5849d706));
                    break;
                case 2 : buf.append((char) (charArray[i] ^ 0x1181bb54));
                    break;
                default : buf.append((char) (~charArray[i]));
                    break;
            }
        }
        return buf.toString();
    }

}
