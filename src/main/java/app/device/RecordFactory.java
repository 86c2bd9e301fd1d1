/*
 * Keeps analytics records in a SQLite file until they are bundled for sending. Callers store
 * records with save, then process reads every non-pack table, bundles the rows into EventPack rows
 * and empties those tables. loadPacks returns the stored packs, and updatePacks deletes the ones
 * that were sent. Each table is named by a kind's getEventName, and KINDS both creates the tables
 * and fixes the order in which process reads them. The public methods are synchronized on the
 * helper, so these steps never interleave on one instance.
 */
package app.device;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bytedance.embedapplog.AppLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

// the event store: one SQLite table per record kind, as each kind's toPairString() defines it
public final class RecordFactory extends SQLiteOpenHelper {
    /**
     * Maps each kind's event name, which is also its table name, to its prototype instance; filled
     * once in the static block from KINDS.
     */
    static final Map<String, BaseEvent> prototypes = new HashMap<>();
    // the record kinds the store holds
    private static final BaseEvent[] KINDS = {new AppEventRecord(), new ActionEvent(), new EventRecord(),
            new PendingRecord(), new PartialReport(), new EventPack()};

    static {
        for (BaseEvent kind : KINDS) {
            prototypes.put(kind.getEventName(), kind);
        }
    }

    public RecordFactory(Context context) {
        super(context, "applog_records.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (BaseEvent kind : KINDS) {
            db.execSQL(kind.toPairString());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // stores the records the session manager made of an event
    public synchronized void save(ArrayList<BaseEvent> list) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            // An exception thrown inside the loop skips setTransactionSuccessful, so
            // endTransaction rolls back the rows inserted so far before the catch logs it.
            db.beginTransaction();
            try {
                for (BaseEvent event : list) {
                    db.insert(event.getEventName(), null, event.toContentValues(null));
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (RuntimeException e) {
            Logger.logError(e);
        }
    }

    // packs the launch record with the running session's duration
    public synchronized void packAndSave(JSONObject header, AppEventRecord launch, DurationEvent session) {
        EventPack pack = new EventPack();
        // The nulls leave out the pages, events and extra arrays that process fills, so this pack
        // carries only the launch and the session.
        pack.fill(System.currentTimeMillis(), header, launch, session, null, null, null, null);
        insertPack(pack);
    }

    // packs every stored record into one pack and removes the records; true when a pack was made
    public synchronized boolean process(JSONObject header) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            AppEventRecord launch = null;
            JSONArray pages = new JSONArray();
            JSONArray events = new JSONArray();
            JSONArray extra = new JSONArray();
            for (BaseEvent kind : KINDS) {
                if (kind instanceof EventPack) {
                    continue;
                }
                // KINDS lists AppEventRecord first, so launches are read before the other rows;
                // EventRecord and PendingRecord rows fall to the last branch.
                for (BaseEvent record : query(db, kind)) {
                    if (record instanceof AppEventRecord) {
                        // A second launch closes the first: the earlier one is stored alone,
                        // stamped with its own createTime. Example: rows L1, L2 and three
                        // ActionEvents give one pack with L1 and one pack with L2 plus three
                        // pages.
                        if (launch != null) {
                            EventPack single = new EventPack();
                            single.fill(launch.createTime, header, launch, null, null, null, null, null);
                            if (!insertPack(single)) {
                                return false;
                            }
                        }
                        launch = (AppEventRecord) record;
                    } else if (record instanceof ActionEvent) {
                        pages.put(record.toJson());
                    } else if (record instanceof PartialReport) {
                        extra.put(record.toJson());
                    } else {
                        events.put(record.toJson());
                    }
                }
            }
            // With nothing stored, no pack is made and no table is touched.
            if (launch == null && pages.length() == 0 && events.length() == 0 && extra.length() == 0) {
                return false;
            }
            EventPack pack = new EventPack();
            pack.fill(System.currentTimeMillis(), header, launch, null, pages, events, null, extra);
            if (!insertPack(pack)) {
                return false;
            }
            // Source tables are cleared only after the combined pack was inserted, so a failed
            // insert leaves the rows for the next call.
            for (BaseEvent kind : KINDS) {
                if (!(kind instanceof EventPack)) {
                    db.delete(kind.getEventName(), null, null);
                }
            }
            return true;
        } catch (RuntimeException e) {
            Logger.logError(e);
            return false;
        }
    }

    public synchronized ArrayList<EventPack> loadPacks() {
        ArrayList<EventPack> packs = new ArrayList<>();
        try {
            // If the query throws, the exception is logged and the empty list is returned.
            for (BaseEvent pack : query(getWritableDatabase(), new EventPack())) {
                packs.add((EventPack) pack);
            }
        } catch (RuntimeException e) {
            Logger.logError(e);
        }
        return packs;
    }

    // deletes the sent packs; the failed ones stay for the next run
    public synchronized void updatePacks(ArrayList sent, ArrayList<EventPack> failed) {
        int total = sent.size() + failed.size();
        // Success rate as a whole percentage by integer division: 3 sent and 1 failed give 300 / 4
        // = 75; no packs at all count as 100.
        AppLog.setSuccRate(total > 0 ? sent.size() * 100 / total : 100);
        try {
            SQLiteDatabase db = getWritableDatabase();
            for (Object o : sent) {
                EventPack pack = (EventPack) o;
                // Each sent pack is deleted by matching its createTime against the column named
                // first in getFieldPairs; the failed list only feeds the rate.
                db.delete(pack.getEventName(), pack.getFieldPairs()[0] + "=?",
                        new String[]{String.valueOf(pack.createTime)});
            }
        } catch (RuntimeException e) {
            Logger.logError(e);
        }
    }

    // false when the pack is not stored
    private boolean insertPack(EventPack pack) {
        try {
            // SQLiteDatabase.insert reports a failed row as -1.
            return getWritableDatabase().insert(pack.getEventName(), null, pack.toContentValues(null)) != -1;
        } catch (RuntimeException e) {
            Logger.logError(e);
            return false;
        }
    }

    private static ArrayList<BaseEvent> query(SQLiteDatabase db, BaseEvent kind) {
        ArrayList<BaseEvent> list = new ArrayList<>();
        try (Cursor cursor = db.query(kind.getEventName(), null, null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                // Each row is read through kind.copyRecord().fromCursor; try-with-resources closes
                // the cursor even when reading throws, and the exception then reaches the caller's
                // catch.
                list.add(kind.copyRecord().fromCursor(cursor));
            }
        }
        return list;
    }
}
