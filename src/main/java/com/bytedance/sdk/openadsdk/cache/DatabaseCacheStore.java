/*
 * Persists CacheEntry objects through ProviderClient calls and keeps the store's counter and
 * enabled flag in PreferenceHelper. insert writes an entry's id, payload text, insert time and a
 * zero value, and queryEvents reads the id and payload columns back and rebuilds entries.
 * deleteAll and deleteAndReport turn entry ids into selection strings built by buildInClause and
 * pass them to ProviderClient.getType. logMetrics turns a start timestamp into an elapsed time and
 * sends it with a type through ProviderClient.delete. insert and the delete and metrics methods
 * are synchronized on the store instance, so they do not interleave with each other.
 */
package com.bytedance.sdk.openadsdk.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import androidx.annotation.VisibleForTesting;

import com.bytedance.sdk.openadsdk.core.AppContextProvider;
import com.bytedance.sdk.openadsdk.core.PreferenceHelper;
import com.bytedance.sdk.openadsdk.multipro.provider.ProviderClient;
import com.bytedance.sdk.openadsdk.utils.CollectionUtils;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据存储入库
 */
public class DatabaseCacheStore implements CacheStore<CacheEntry> {

    private final Context context;
    private final PreferenceHelper preferences;

    public DatabaseCacheStore(Context context) {
        this.context = context;
        this.preferences = PreferenceHelper.getInstance(getContext());
    }

    private synchronized void logMetrics(int type, long duration) {
        // duration holds a start time on entry and is overwritten with now minus that time. A
        // start of 1000 read at a clock of 1250 yields 250, sent as the text "250" alongside the
        // type as text.
        duration = System.currentTimeMillis() - duration;
        ProviderClient.delete(getContext(),
                decodeString("").intern(),
                decodeString("").intern(),
                new String[]{"" + duration, "" + type});
    }

    public Context getContext() {
        // Falls back to the application context when the store was constructed with null.
        return this.context == null ? AppContextProvider.getContext() : this.context;
    }

    @Override
    public List<CacheEntry> queryEvents(int limit, String name) {
        String selection = null;
        // A selection is built only when limit is positive and name is non-empty. Otherwise null
        // is passed as the last query argument.
        if (limit > 0 && !TextUtils.isEmpty(name)) {
            selection = name + decodeString("").intern() + limit;
        }
        List<CacheEntry> entries = new LinkedList<>();
        Cursor cursor = null;
        String eid = decodeString("").intern();
        String tag = decodeString("").intern();
        try {
            //noinspection ConstantConditions
            cursor = ProviderClient.query(getContext(),
                    decodeString("").intern(),
                    new String[]{eid, tag},
                    null, null, null, null, selection);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String eventId = cursor.getString(cursor.getColumnIndex(eid));
                    String tagData = cursor.getString(cursor.getColumnIndex(tag));
                    try {
                        JSONObject tagJson = new JSONObject(tagData);
                        entries.add(new CacheEntry(eventId, tagJson));
                    } catch (JSONException ignored) {
                        // 格式有误的数据直接跳过
                    }
                }
            }
        } finally {
            // The finally block closes the cursor even when a row read throws an exception other
            // than JSONException, which then propagates to the caller.
            if (cursor != null) {
                cursor.close();
            }
        }
        return entries;
    }

    @VisibleForTesting
    private synchronized void deleteEvents(List<CacheEntry> entries) {
        List<String> ids = new LinkedList<>();
        for (CacheEntry e : entries) {
            ids.add(e.getKey());
        }
        // The selection is a fixed prefix joined to the clause from buildInClause over the ids, in
        // chunks of at most 1000. deleteAll uses a shorter prefix with the same clause.
        String selection = decodeString("").intern()
                +
                decodeString("").intern()
                +
                decodeString("").intern()
                +
                decodeString("").intern()
                +
                decodeString("").intern()
                +
                decodeString("").intern()
                +
                decodeString("").intern()
                +
                decodeString("").intern()
                +
                buildInClause(decodeString("").intern(), ids, 1000, true);
        ProviderClient.getType(getContext(), selection);
    }

    @Override
    public synchronized void insert(CacheEntry entry) {
        ContentValues values = new ContentValues();
        values.put(decodeString("").intern(), entry.getKey());
        // A null payload is stored as an empty string. queryEvents later fails to parse it as a
        // JSONObject and skips that row.
        values.put(decodeString("").intern(), (entry.data == null) ? "" : entry.data.toString());
        // Records the insert time in milliseconds, then stores zero in a fourth column.
        values.put(decodeString("").intern(), System.currentTimeMillis());
        values.put(decodeString("").intern(), 0);
        ProviderClient.insert(
                getContext(),
                decodeString("").intern(),
                values);
    }

    @Override
    public synchronized void deleteAll(List<CacheEntry> entries) {
        // An empty list returns before any provider call is made.
        if (CollectionUtils.isEmpty(entries)) {
            return;
        }
        List<String> ids = new LinkedList<>();
        for (CacheEntry e : entries) {
            ids.add(e.getKey());
        }
        String selection = decodeString("").intern()
                + buildInClause(decodeString("").intern(), ids, 1000, true);
        ProviderClient.getType(getContext(), selection);
    }

    @Override
    public int count() {
        // Returns the value last saved by setCounter, or 0 if none was saved, rather than a count
        // of stored rows.
        return preferences.getInt(decodeString("").intern(), 0);
    }

    @Override
    public synchronized void reportMetrics(int type, long duration) {
        logMetrics(type, duration);
    }

    @Override
    public synchronized void deleteAndReport(List<CacheEntry> entries, int type, long duration) {
        if (CollectionUtils.isEmpty(entries)) {
            return;
        }
        // Exceptions from deleting or logging are swallowed. If deleteEvents throws, logMetrics is
        // not reached and no metric is sent.
        try {
            deleteEvents(entries);
            logMetrics(type, duration);
        } catch (Exception ignored) {
        }
    }

    public static String getTableName() {
        String tblName = decodeString("").intern()
                +
                decodeString("").intern()
                +
                decodeString("").intern()
                +
                decodeString("").intern()
                +
                decodeString("").intern()
                +
                decodeString("").intern()
                +
                decodeString("").intern()
                +
                decodeString("").intern()
                +
                decodeString("").intern()
                +
                decodeString("").intern()
                +
                decodeString("").intern()
                +
                decodeString("").intern();
        return tblName;
    }

    @Override
    public void setEnabled(boolean enabled) {
        preferences.putBoolean(decodeString("").intern(), enabled);
    }

    @Override
    public boolean isEnabled() {
        // Defaults to false, so the store reads as disabled until setEnabled(true) has been saved.
        return preferences.getBoolean(decodeString("").intern(), false);
    }

    @Override
    public void setCounter(int count) {
        preferences.putInt(decodeString("").intern(), count);
    }

    /**
     * Splits values into chunks of at most min(maxPartSize, 1000). For each chunk it emits
     * colName, sel, an opening piece, the joined chunk and a closing piece, with subSel placed
     * between chunks. asQuery picks which pair of connector strings is used.
     */
    private static String buildInClause(final String colName, final List<?> values,
                                        final int maxPartSize, boolean asQuery) {
        String sel = asQuery ? decodeString("").intern() : decodeString("").intern();
        String subSel = asQuery ? decodeString("").intern() : decodeString("").intern();
        final int maxEntrySize = Math.min(maxPartSize, 1000);
        // True when the size divides evenly. For example, 2000 ids give 2 chunks, 2500 give 3
        // chunks of 1000, 1000 and 500, and 0 ids give 0 chunks.
        final boolean needToBeSplit = values.size() % maxEntrySize == 0;
        final int totalCount =
                needToBeSplit ? (values.size() / maxEntrySize) : (values.size() / maxEntrySize + 1);
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < totalCount; i++) {
            final int startIndex = i * maxEntrySize;
            int endIndex = startIndex + maxEntrySize;
            if (endIndex > values.size()) {
                endIndex = values.size();
            }
            List<?> item = values.subList(startIndex, endIndex);
            String i_val = obtain(TextUtils.join(decodeString("").intern(), item), "");
            if (i != 0) {
                sb.append(subSel);
            }
            sb.append(colName);
            sb.append(sel);
            sb.append(decodeString("").intern());
            sb.append(i_val);
            sb.append(decodeString("").intern());
        }
        // With no chunks, as for an empty list, the builder stays empty, and the fallback built
        // from colName, sel and a fixed tail is returned instead.
        return obtain(sb.toString(), colName + sel + decodeString("").intern());
    }

    private static String obtain(String source, String empty) {
        // Substitutes empty when source is null or has length zero.
        return TextUtils.isEmpty(source) ? empty : source;
    }
    private static String decodeString(String text) {
        StringBuilder builder = new StringBuilder();
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    builder.append((char) (chars[i]     ^ 0x00047C74));
                    break;
                case 1:
                    builder.append((char) (chars[i]     ^ 0x588de847));
                    break;
                case 2:
                    builder.append((char) (chars[i]     ^ 0xec430801));
                    break;
                default:
                    builder.append((char) ~(chars[i]));
                    break;
            }
        }
        return builder.toString();
    }
}
