/*
 * Stores pending tracking URLs as rows of the track_url table through ProviderClient's query,
 * insert, update and delete calls. Each row is found by its id column, which update and delete
 * match with an id=? selection, and the dynamic flag is kept in replace_dynamic as 1 or 0.
 */
package com.bytedance.sdk.openadsdk.cache4;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.bytedance.sdk.openadsdk.multipro.provider.ProviderClient;

import java.util.ArrayList;
import java.util.List;

/** The tracking URLs still to send, in the SDK's database. */
public class SqlCacheStore implements CacheStore {
    public static final String TABLE = "track_url";
    private final Context context;

    public SqlCacheStore(Context context) {
        this.context = context;
    }

    @Override
    public List<PendingEvent> loadEntries() {
        List<PendingEvent> list = new ArrayList<>();
        // Reads every row and column with no selection or sort order, so entries come back in
        // whatever order the provider returns them.
        Cursor c = ProviderClient.query(context, TABLE, null, null, null, null, null, null);
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    list.add(new PendingEvent(c.getString(c.getColumnIndex("id")), c.getString(c.getColumnIndex("url")),
                            c.getInt(c.getColumnIndex("replace_dynamic")) != 0, c.getInt(c.getColumnIndex("retry"))));
                }
            } finally {
                // The cursor is closed even if reading a row throws.
                c.close();
            }
        }
        return list;
    }

    @Override
    public void insertEntry(PendingEvent event) {
        ContentValues values = new ContentValues();
        values.put("id", event.getId());
        values.put("url", event.getUrl());
        values.put("replace_dynamic", event.needsDynamicMacros() ? 1 : 0);
        values.put("retry", event.getRetryCount());
        ProviderClient.insert(context, TABLE, values);
    }

    @Override
    public void updateEntry(PendingEvent event) {
        ContentValues values = new ContentValues();
        // Only the retry count is written; the url and the dynamic flag stay as they were
        // inserted.
        values.put("retry", event.getRetryCount());
        ProviderClient.update(context, TABLE, values, "id=?", new String[]{event.getId()});
    }

    @Override
    public void deleteEntry(PendingEvent event) {
        ProviderClient.delete(context, TABLE, "id=?", new String[]{event.getId()});
    }
}
