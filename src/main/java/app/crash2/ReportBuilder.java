package app.crash2;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.crash.Logger;
import app.crash.SystemInfoUtils;
import app.crash.ThrowableConverter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builder for creating crash report JSON structures
 */
public class ReportBuilder {

    public JSONObject json;

    /**
     * Initialize empty report builder
     */
    public ReportBuilder() {
        json = new JSONObject();
    }

    public static ReportBuilder createCrashReport(long crashTime, Context ctx,
                                                  @Nullable Thread thread,
                                                  @NonNull Throwable throwable) {
        if (crashTime == 0) {
            crashTime = System.currentTimeMillis();
        }
        //build crash json (base info)
        ReportBuilder builder = new ReportBuilder();

        {
            int crashType = 1;
            builder.put(decodeString("").intern(), crashType);
            builder.put(decodeString("").intern(),
                    decodeString("").intern());
            builder.put(decodeString("").intern(), System.currentTimeMillis());
            String stack = ThrowableConverter.getStackTrace(throwable);
            builder.put(decodeString("").intern(), stack);
            boolean isOom = ThrowableConverter.isOom(throwable);
            builder.put(decodeString("").intern(), isOom);
            builder.put(decodeString("").intern(), crashTime);
            String process_name = SystemInfoUtils.getProcessName(ctx);
            builder.put(decodeString("").intern(), process_name);
            int mpid = 1;
            if (!SystemInfoUtils.isMainProcess(ctx)) {
                builder.put(decodeString("").intern(), mpid);
            }
            SystemInfoUtils.collectMemoryInfo(ctx, builder.getJson());
            String threadName = thread == null ? null : thread.getName();
            if (threadName != null) {
                builder.put(decodeString("").intern(), threadName);
            }
            JSONObject threadInfo = ThrowableConverter.getThreadInfo(threadName);
            builder.put(decodeString("").intern(), threadInfo);
        }
        return builder;

    }

    /**
     * Add an indexed entry to report
     * @param index Entry index
     * @param data Entry data content
     * @return ReportBuilder instance for chaining
     */
    public ReportBuilder addEntry(int index, String data) {
        try {
            json.put(decodeString("").intern(), index);
            json.put(decodeString("").intern(), data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * Add crash time and its formatted date to report
     * @param crashTime Crash timestamp
     * @return ReportBuilder instance for chaining
     */
    public ReportBuilder addTime(long crashTime) {
        try {
            this.put(decodeString("").intern(), crashTime);
            SimpleDateFormat sdf = new SimpleDateFormat(decodeString("")
                    .intern(), Locale.getDefault());

            String crashData = sdf.format(new Date(crashTime));
            this.put(decodeString("")
                    .intern(), crashData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * Add the JSON object provided by the given source to report
     * @param collector Source of the JSON data
     * @return ReportBuilder instance for chaining
     */
    public ReportBuilder addEventInfo(com.bytedance.tea.crash.info.DeviceInfoCollector collector) {
        JSONObject body = collector.getInfo();
        this.put(decodeString("").intern(), body);
        return this;
    }

    /**
     * Add the JSON object and JSON array provided by the given source to report
     * @param tracker Source of the JSON data
     * @return ReportBuilder instance for chaining
     */
    public ReportBuilder addBodyInfo(com.bytedance.tea.crash.storage.monitor.ActivityTracker tracker) {
        JSONObject activity = tracker.toJson();
        this.put(decodeString("").intern(), activity);
        JSONArray processTask = tracker.collectRunningTasks();
        this.put(decodeString("").intern(), processTask);
        return this;
    }

    /**
     * Add string value to report
     * @param string Non-null string value
     * @return ReportBuilder instance for chaining
     */
    public ReportBuilder addString(@NonNull String string) {
        if (!TextUtils.isEmpty(string)) {
            this.put(decodeString("").intern(), string);
        }
        return this;
    }

    /**
     * Add string list to report
     * @param list List of strings
     * @return ReportBuilder instance for chaining
     */
    public ReportBuilder addStringList(List<String> list) {
        JSONArray jsonArray = new JSONArray();
        String key = decodeString("").intern();
        if (list != null && !list.isEmpty()) {
            for (String content : list) {
                jsonArray.put(content);
            }
            this.put(key, jsonArray);
        } else {
            this.put(key, jsonArray);
        }
        return this;
    }

    /**
     * Add string-keyed integer map to report as an array of objects
     * @param splitMap Map with string keys and integer values
     * @return ReportBuilder instance for chaining
     */
    public ReportBuilder addIntMap(Map<String, Integer> splitMap) {
        JSONArray jsonArray = new JSONArray();
        String splitKey = decodeString("").intern();
        try {
            if (splitMap == null) {
                json.put(splitKey, jsonArray);
                return this;
            }
            for (String key : splitMap.keySet()) {
                JSONObject object = new JSONObject();
                object.put(decodeString("").intern(), key);
                object.put(decodeString("").intern(), splitMap.get(key));
                jsonArray.put(object);
            }
            json.put(splitKey, jsonArray);
        } catch (Exception ignore) {
        }
        return this;
    }

    /**
     * Add JSON object to report
     * @param jsonObject JSON object to add
     * @return ReportBuilder instance for chaining
     */
    public ReportBuilder addJson(JSONObject jsonObject) {
        this.put(decodeString("").intern(), jsonObject);
        return this;
    }

    /**
     * Get the built JSON object
     * @return Built JSON report
     */
    public JSONObject getJson() {
        return json;
    }

    /**
     * Put value into JSON object
     * @param key JSON key
     * @param value Value to store
     */
    public void put(@NonNull String key, @Nullable Object value) {
        try {
            json.put(key, value);
        } catch (Exception e) {
            Logger.logWarning(e);
        }
    }

    /**
     * Add string list to report
     * @param list List of strings
     * @return ReportBuilder instance for chaining
     */
    public ReportBuilder addList(List<String> list) {
        JSONArray jsonArray = new JSONArray();
        for (String s : list) {
            jsonArray.put(s);
        }
        this.put(decodeString("").intern(), jsonArray);
        return this;
    }

    /**
     * Add integer-keyed string map to report
     * @param map Map with integer keys
     * @return ReportBuilder instance for chaining
     */
    public ReportBuilder addIntKeyMap(Map<Integer, String> map) {
        if (map != null && map.size() > 0) {
            JSONObject jsonObject = new JSONObject();
            for (Integer key : map.keySet()) {
                try {
                    jsonObject.put(String.valueOf(key), map.get(key));
                } catch (JSONException e) {
                    Logger.logWarning(e);
                }
            }
            try {
                json.put(decodeString("").intern(), jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return this;
    }

    /**
     * Add generic map to report
     * @param map Map with string keys and values
     * @return ReportBuilder instance for chaining
     */
    public ReportBuilder addMap(Map<? extends String, ? extends String> map) {
        if (map != null) {
            JSONObject jsonObject = new JSONObject();
            for (String key : map.keySet()) {
                try {
                    jsonObject.put(key, map.get(key));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            this.put(decodeString("").intern(), jsonObject);
        }
        return this;
    }

    /**
     * Constructor wrapping existing JSON
     * @param jsonObject Existing JSON object to wrap
     */
    public ReportBuilder(JSONObject jsonObject) {
        this.json = jsonObject;
    }
    
    /**
     * Decodes an obfuscated string back to its original form
     * @param input The encoded string
     * @return Decoded original string
     */
    private static String decodeString(String input) {
        StringBuilder sb = new StringBuilder();
        char[] hexChars = input.toCharArray();
        for (int i = 0; i < hexChars.length; i++) {
            switch (i % 4) {
                case 0:
                    sb.append((char) (hexChars[i] ^ 0x51da0));
                    break;
                case 1:
                    sb.append((char) (hexChars[i] ^ 0x59eeb07b));
                    break;
                case 2:
                    sb.append((char) (hexChars[i] ^ 0xe32964c4));
                    break;
                default:
                    sb.append((char) (~hexChars[i]));
                    break;
            }
        }
        return sb.toString();
    }
}
