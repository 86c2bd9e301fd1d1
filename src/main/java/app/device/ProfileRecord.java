/*
 * Pending record that carries a profile query: a label, a category, paging values, count bounds
 * and optional label and tag lists. toJsonString writes these fields into a JSON object and stores
 * its text in the inherited params field. It only does so while params is null, so the first text
 * is kept and later field changes are not reflected.
 */
package app.device;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileRecord extends PendingRecord {

    public String label;
    public String category;
    public int pageIndex;
    public int pageSize;
    public int maxCount;
    public int minCount;
    public ArrayList<String> labels;
    public ArrayList<String> tags;

    public ProfileRecord() {
        // Passes a fixed record name and true to PendingRecord, with params left null for
        // toJsonString to fill.
        super(decodeProfileKey("").intern(), true, null);
    }

    @Override
    public void toJsonString() throws JSONException {
        if (params == null) {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put(decodeProfileKey("").intern(), label);
            jsonObject.put(decodeProfileKey("").intern(), category);
            // Null or empty lists are left out of the JSON rather than written as empty arrays.
            if (labels != null && labels.size() > 0) {
                JSONArray labelsJson = new JSONArray(labels);
                jsonObject.put(decodeProfileKey("").intern(), labelsJson);
            }
            if (tags != null && tags.size() > 0) {
                JSONArray tagsJson = new JSONArray(tags);
                jsonObject.put(decodeProfileKey("").intern(), tagsJson);
            }
            // The int fields are always written, so unset values appear as 0.
            jsonObject.put(decodeProfileKey("").intern(), pageIndex);
            jsonObject.put(decodeProfileKey("")
                    .intern(), pageSize);
            jsonObject.put(decodeProfileKey("").intern(), maxCount);
            jsonObject.put(decodeProfileKey("").intern(), minCount);
            params = jsonObject.toString();
        }
    }

    public ProfileRecord(String category,
                         String label,
                         int pageIndex,
                         int pageSize,
                         int maxCount,
                         int minCount,
                         ArrayList<String> tags,
                         ArrayList<String> labels) {
        // Runs the no-arg constructor first so the record name and flag are set. The lists are
        // kept by reference, so changes the caller makes before toJsonString runs show up in the
        // JSON.
        this();
        this.category = category;
        this.label = label;
        this.tags = tags;
        this.labels = labels;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
        this.maxCount = maxCount;
        this.minCount = minCount;

    }

    private static String decodeProfileKey(String string) {
        StringBuilder buf = new StringBuilder();
        char[] charArray = string.toCharArray();
        for (int i = 0; i < charArray.length; i++) {
            switch (i % 4) {
                case 0 : buf.append((char) (charArray[i] ^ 0x38b01));
                    break;
                case 1 : buf.append((char) (charArray[i] ^ 0x5838775a));
                    break;
                case 2 : buf.append((char) (charArray[i] ^ 0xd986df25));
                    break;
                default : buf.append((char) (~charArray[i]));
                    break;
            }
        }
        return buf.toString();
    }
}
