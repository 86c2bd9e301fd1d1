/*
 * Static access to the SDK's SQLite file ttopensdk.db, shared through one lazily made helper. Each
 * call opens the writable database, runs one operation and catches any Throwable. Failures are
 * logged and turned into null or 0. The helper's onCreate builds the tracking table and the web
 * cache's landing table.
 */
package com.bytedance.sdk.openadsdk.multipro.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bytedance.sdk.openadsdk.utils.Logger;

/** The ad SDK's database access for its stores; a failed statement is logged and answers null / nothing. */
public class ProviderClient {
    /**
     * One helper per process, made on first use; volatile for the double-checked creation in db().
     */
    private static volatile DbHelper helper;

    private static SQLiteDatabase db(Context context) {
        if (helper == null) {
            synchronized (ProviderClient.class) {
                if (helper == null) {
                    // The application context keeps the helper from holding an activity.
                    helper = new DbHelper(context.getApplicationContext());
                }
            }
        }
        // Each call asks the helper for the writable database; an open failure is caught by the
        // caller's try.
        return helper.getWritableDatabase();
    }

    public static Cursor query(Context context, String table, String[] columns, String selection, String[] args,
                               String groupBy, String having, String orderBy) {
        try {
            // A failed query returns null, so callers must check for null before using the cursor.
            return db(context).query(table, columns, selection, args, groupBy, having, orderBy);
        } catch (Throwable t) {
            Logger.error(Logger.TAG, "query " + table + ": " + t);
            return null;
        }
    }

    public static void insert(Context context, String table, ContentValues values) {
        try {
            // insertOrThrow raises on a failed row, so the failure is caught and logged here
            // instead of being dropped.
            db(context).insertOrThrow(table, null, values);
        } catch (Throwable t) {
            Logger.error(Logger.TAG, "insert " + table + ": " + t);
        }
    }

    public static int update(Context context, String table, ContentValues values, String where, String[] args) {
        try {
            // Returns the number of rows changed, or 0 on failure, so a failure looks like "no
            // match".
            return db(context).update(table, values, where, args);
        } catch (Throwable t) {
            Logger.error(Logger.TAG, "update " + table + ": " + t);
            return 0;
        }
    }

    public static int delete(Context context, String table, String where, String[] args) {
        try {
            // Returns the number of rows deleted, or 0 on failure.
            return db(context).delete(table, where, args);
        } catch (Throwable t) {
            Logger.error(Logger.TAG, "delete " + table + ": " + t);
            return 0;
        }
    }

    public static void execSql(Context context, String sql) {
        try {
            // Runs raw SQL with no result; any failure is only logged.
            db(context).execSQL(sql);
        } catch (Throwable t) {
            Logger.error(Logger.TAG, "sql: " + t);
        }
    }

    /** Runs a statement the stores build (their deletes). */
    public static void getType(Context context, String sql) {
        // Despite its name, runs the given SQL through execSql.
        execSql(context, sql);
    }

    static class DbHelper extends SQLiteOpenHelper {
        DbHelper(Context context) {
            // Version 1 with a null cursor factory uses SQLite's default cursors.
            super(context, "ttopensdk.db", null, 1);
        }

        /**
         * Runs only when the database file is first created.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            // tracking URLs still to send (cache4.SqlCacheStore)
            db.execSQL("CREATE TABLE IF NOT EXISTS " + com.bytedance.sdk.openadsdk.cache4.SqlCacheStore.TABLE
                    + " (id TEXT PRIMARY KEY, url TEXT, replace_dynamic INTEGER, retry INTEGER)");
            // the landing-record table, as the web cache declares it (a bad schema leaves the other tables working)
            try {
                // In its own try, so a bad landing schema leaves the tracking table created.
                db.execSQL(com.bytedance.sdk.openadsdk.core.widget.webview.cache.WebResourceCache2.buildSchema());
            } catch (Throwable t) {
                Logger.error(Logger.TAG, "landing table: " + t);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
