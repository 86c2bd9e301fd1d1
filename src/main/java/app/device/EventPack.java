/*
 * Gathers one upload batch: fill() hands in a profile, a header record, a duration event and
 * several JSON arrays, and buildJson assembles them into one request body. When saved, the row
 * holds the current time and the encrypted bytes of toJson(); reading a row back gives only
 * createTime, the blob and type, with every parsed part cleared. fromJson and fillJson are not
 * supported and only log an error. buildJson modifies the arrays given to fill(), so callers
 * should not reuse them afterwards.
 */
package app.device;

import android.content.ContentValues;
import android.database.Cursor;

import androidx.annotation.NonNull;

import com.bytedance.embedapplog.AppLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventPack extends BaseEvent {
    public int type;
    public int status;
    public byte[] blob;
    private JSONObject profile;
    private AppEventRecord header;
    private DurationEvent body;
    private JSONArray pageEvents;
    private JSONArray eventBuffer;
    private JSONArray sessionBuffer;
    private JSONArray extraEvents;

    @NonNull
    @Override
    public String getEventName() {
        return decodeString("").intern();
    }

    @NonNull
    @Override
    public BaseEvent fromCursor(@NonNull Cursor cursor) {
        // Only these three columns are read. The parsed parts are set to null so an object reused
        // for a new row keeps nothing from its last fill(), and buildJson then emits only the
        // profile and settings keys.
        createTime = cursor.getLong(0);
        blob = cursor.getBlob(1);
        type = cursor.getInt(2);
        profile = null;
        header = null;
        body = null;
        pageEvents = null;
        eventBuffer = null;
        sessionBuffer = null;
        extraEvents = null;
        return this;
    }

    @Override
    public void fillContentValues(@NonNull ContentValues values) {
        // The stored time is the moment of saving, not the createTime passed to fill().
        Long now = System.currentTimeMillis();
        values.put(decodeString("").intern(), now);

        // The whole packet is serialised, then passed to AppLog.toEncryptByte, and stored as one
        // blob; the row holds no readable per-field columns.
        byte[] bytes = AppLog.toEncryptByte(toJson().toString());
        values.put(decodeString("").intern(), bytes);
    }

    @Override
    public BaseEvent fromJson(@NonNull JSONObject json) {

        // Logs through Logger.logError and returns null, so a caller must not chain on the result.
        Logger.logError(null);
        return null;
    }

    @Override
    public void fillJson(@NonNull JSONObject jsonObject) {
        Logger.logError(null);
    }

    @Override
    public String[] getFieldPairs() {
        return new String[]
            {
                decodeString("").intern(),
                decodeString("").intern(),
                decodeString("").intern(),
                decodeString("").intern(),
                decodeString("").intern(),
                decodeString("").intern(),
                decodeString("").intern(),
                decodeString("").intern()
            };
    }

    @Override
    public JSONObject buildJson() throws JSONException {

        JSONObject bodyPar = new JSONObject();
        bodyPar.put(decodeString("").intern(), decodeString("").intern());


        bodyPar.put(decodeString("").intern(), profile);

        // Static shared settings are read at build time, so two builds of the same packet can
        // differ if the settings change in between.
        JSONObject config = NetConfig.cachedSettings;
        bodyPar.put(decodeString("").intern(), config);

        if (header != null) {
            // This local shadows the header field, which is why the next line uses this.header.
            JSONArray header = new JSONArray();
            header.put(this.header.toJson());
            bodyPar.put(decodeString("").intern(), header);
        }

        if (body != null) {
            JSONObject evt = body.toJson();
            int pageLength = pageEvents != null ? pageEvents.length() : 0;
            JSONArray pages = new JSONArray();
            for (int i = 0; i < pageLength; i++) {

                JSONArray pageData = new JSONArray();
                // Each page entry is a string whose JSON holds another JSON string under one key,
                // so it is parsed twice. A malformed or missing inner value makes new JSONObject
                // throw JSONException, which aborts the whole build.
                JSONObject page = new JSONObject(new JSONObject(pageEvents.optString(i)).optString(decodeString("").intern()));
                pageData.put(0, page.optString(decodeString("").intern(), ""));
                // milliseconds rounded up to whole seconds
                pageData.put(1, (page.optInt(decodeString("").intern(), 0) + 999) / 1000);
                pages.put(pageData);
            }

            // Page pairs are attached to the body event only when at least one page exists, and
            // the body event is always sent as a one-element array.
            if (pageLength > 0)
                evt.put(decodeString("").intern(), pages);
            JSONArray evtList = new JSONArray();
            evtList.put(evt);
            bodyPar.put(decodeString("").intern(), evtList);
        }

        int eventLen = eventBuffer != null ? eventBuffer.length() : 0;
        if (eventLen > 0) {
            JSONArray events = eventBuffer;
            bodyPar.put(decodeString("").intern(), events);
        }

        // The page count is taken before the merge below, so the log reports pages only and not
        // the merged session total.
        int evNum = pageEvents != null ? pageEvents.length() : 0;

        // With no session array, the session output becomes the page array itself rather than a
        // copy; otherwise the pages are appended into the caller's session array in place.
        if (sessionBuffer == null) {
            sessionBuffer = pageEvents;
        } else if (evNum > 0) {
            for (int i = 0; i < evNum; i++) {
                sessionBuffer.put(pageEvents.get(i));
            }
        }


        int sessionEvents = sessionBuffer != null ? sessionBuffer.length() : 0;
        if (sessionEvents > 0) {
            JSONArray events = sessionBuffer;
            bodyPar.put(decodeString("").intern(), events);
        }

        int extraEvts = extraEvents == null ? 0 : extraEvents.length();
        if (extraEvts > 0) {
            JSONArray extra = extraEvents;
            bodyPar.put(decodeString("").intern(), extra);
        }

        // Logs a one-line summary of which parts were present and how many page, event, session
        // and extra entries went into the body.
        Logger.info(new StringBuilder(decodeString("").intern())
            .append(header == null ? decodeString("").intern() : header)
            .append(decodeString("").intern())
            .append(body == null ? decodeString("").intern() : body)
            .append(decodeString("").intern())
            .append(evNum)
            .append(decodeString("").intern())
            .append(eventLen)
            .append(decodeString("").intern())
            .append(sessionEvents)
            .append(decodeString("").intern())
            .append(decodeString("").intern())
            .append(extraEvts)
            .append(decodeString("").intern())
            .toString(), null);
        return bodyPar;
    }

    public void fill(long time, JSONObject profile, AppEventRecord header, DurationEvent body, JSONArray pages, JSONArray evt,
                     JSONArray session, JSONArray extra) {
        this.createTime = time;
        this.profile = profile;
        this.header = header;
        this.body = body;
        this.pageEvents = pages;
        this.eventBuffer = evt;
        this.sessionBuffer = session;
        this.extraEvents = extra;
    }

    // Decodes an obfuscated string literal
    private static String decodeString(String input) {
        StringBuilder sb = new StringBuilder();
        char[] chars = input.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i%4) {
                case 0:
                    sb.append((char)(chars[i]^0x013a26));
                    break;
                case 1:
                    sb.append((char)(chars[i]^0x032bbf7c));
                    break;
                case 2:
                    sb.append((char)(chars[i]^0x625713aa));
                    break;
                default:
                    sb.append((char)(~chars[i]));
                    break;
            }
        }
        return sb.toString();
    }

}
