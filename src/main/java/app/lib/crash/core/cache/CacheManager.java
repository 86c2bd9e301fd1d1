/*
 * Lazy singleton that checks and records, in RecordTable, which report paths to skip; the database
 * is opened from the app context on first use and then reused.
 */
package app.lib.crash.core.cache;

import android.database.sqlite.SQLiteDatabase;

import app.cache.model.CacheEntry;
import app.cache.table.RecordTable;
import app.crash.CrashContext;
import app.crash.Logger;

import com.bytedance.tea.crash.db.CrashDbHelper;

/**
 * Remembers report files that were sent but could not be deleted (RecordTable in CrashDbHelper's DB).
 */
public final class CacheManager {

    private static CacheManager instance;
    private final RecordTable table = new RecordTable();
    private SQLiteDatabase db;

    public static synchronized CacheManager getInstance() {
        if (instance == null) {
            instance = new CacheManager();
        }
        return instance;
    }

    private SQLiteDatabase db() {
        if (db == null) {
            db = new CrashDbHelper(CrashContext.getAppContext()).getWritableDatabase();
        }
        return db;
    }

    public boolean shouldSkip(String path) {
        try {
            // Any failure, including opening the database, is logged and counts as not recorded,
            // so the file is not skipped.
            return table.exists(db(), path);
        } catch (Throwable t) {
            Logger.logWarning(t);
            return false;
        }
    }

    public void save(CacheEntry entry) {
        try {
            table.insert(db(), entry);
        } catch (Throwable t) {
            Logger.logWarning(t);
        }
    }
}
