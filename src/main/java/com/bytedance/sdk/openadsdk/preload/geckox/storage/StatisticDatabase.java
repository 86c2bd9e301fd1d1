/*
 * Keeps package cleanup statistics in a local SQLite database and returns them in batches.
 * getInstance lazily creates a single helper per process. insertStatistic writes one row per
 * event, and popPackageStatistics reads every row into PackageStatisticModel objects and then
 * empties the table. The table and column names all come from decode.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bytedance.sdk.openadsdk.preload.geckox.statistic.model.StatisticModel;
import com.bytedance.sdk.openadsdk.preload.geckox.utils.AppInfoUtils;
import com.bytedance.sdk.openadsdk.preload.geckox.utils.IoUtils;
import com.bytedance.sdk.openadsdk.preload.geckox.log.GeckoLogger;

import java.util.ArrayList;
import java.util.List;

public class StatisticDatabase extends SQLiteOpenHelper {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed helper
     * to other threads.
     */
    private static volatile StatisticDatabase sInstance;

    private StatisticDatabase(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Only the first call's context is used; later calls return the same instance regardless of
     * the argument.
     */
    public static StatisticDatabase getInstance(Context context) {
        if (sInstance == null) {
            synchronized (StatisticDatabase.class) {
                if (sInstance == null) {
                    // The application context is stored so the helper does not hold a short-lived
                    // context; the file name places the app identifier between two decoded parts,
                    // and the schema version is 1.
                    sInstance = new StatisticDatabase(context.getApplicationContext(), decode("").intern()
                            + AppInfoUtils.getIdentifier(context) + decode("").intern(), null, 1);
                }
            }
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // onCreate runs only when the database file is first created, and this single statement
        // defines the table.
        db.execSQL(decode("").intern());
    }

    /**
     * The helper is always built with version 1, so SQLiteOpenHelper has no reason to call this.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public void insertStatistic(String accessKey
            , String channel, int cleanType, int pkgType, long version, int errCode, String errMsg, long duration, int strategy) {
        // Each argument goes to its own named column, so the order of the puts does not matter.
        ContentValues values = new ContentValues();
        values.put(decode("").intern(), accessKey);
        values.put(decode("").intern(), channel);
        values.put(decode("").intern(), cleanType);
        values.put(decode("").intern(), pkgType);
        values.put(decode("").intern(), version);
        values.put(decode("").intern(), errCode);
        values.put(decode("").intern(), errMsg);
        values.put(decode("").intern(), duration);
        values.put(decode("").intern(), strategy);
        try {
            getWritableDatabase().insert(decode("").intern(), null, values);
        } catch (Exception e) {
            GeckoLogger.error(decode("").intern(), decode("").intern(), e);
        }
    }

    public List<StatisticModel.PackageStatisticModel> popPackageStatistics() {
        List<StatisticModel.PackageStatisticModel> packageStatisticModels = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Reads every row, with no selection or ordering.
            cursor = getWritableDatabase().query(decode("").intern(), null, null, null, null, null, null);
            if (cursor == null) {
                return packageStatisticModels;
            }

            while (cursor.moveToNext()) {
                // Columns are looked up by name for each row, so the read order here need not
                // match the table layout.
                String accessKey = cursor.getString(cursor.getColumnIndex(decode("").intern()));
                String channel = cursor.getString(cursor.getColumnIndex(decode("").intern()));
                int cleanType = cursor.getInt(cursor.getColumnIndex(decode("").intern()));
                int pkgType = cursor.getInt(cursor.getColumnIndex(decode("").intern()));
                long version = cursor.getLong(cursor.getColumnIndex(decode("").intern()));
                int errCode = cursor.getInt(cursor.getColumnIndex(decode("").intern()));
                String errMsg = cursor.getString(cursor.getColumnIndex(decode("").intern()));
                int strategy = cursor.getInt(cursor.getColumnIndex(decode("").intern()));
                long duration = cursor.getLong(cursor.getColumnIndex(decode("").intern()));
                StatisticModel.PackageStatisticModel statisticModel = new StatisticModel.PackageStatisticModel();
                statisticModel.accessKey = accessKey;
                statisticModel.channel = channel;
                // pkgType is stored as statsType and version as id.
                statisticModel.statsType = pkgType;
                statisticModel.id = version;
                // An error code of 0 means no error and becomes null; for example, 12 becomes
                // "12".
                statisticModel.errCode = errCode == 0 ? null : errCode + "";
                statisticModel.errMsg = errMsg;
                statisticModel.cleanType = cleanType;
                statisticModel.cleanDuration = duration;
                statisticModel.cleanStrategy = strategy;
                packageStatisticModels.add(statisticModel);
            }

            // The table is cleared only after all rows are read; if reading throws, this delete is
            // skipped and the rows stay for the next pop.
            getWritableDatabase().delete(decode("").intern(), null, null);
        } catch (Exception e) {
            GeckoLogger.error(decode("").intern(), decode("").intern(), e);
        }

        // Placed after the catch, so the cursor is closed on both the normal and the failure path;
        // after a failure the list holds only the rows read before it.
        IoUtils.closeQuietly(cursor);
        return packageStatisticModels;
    }

    // 解码混淆后的字符串
    private static String decode(String s) {
        // Same position-modulo-4 character transform as in FileCleaner, with its own XOR
        // constants.
        StringBuilder builder = new StringBuilder();
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    builder.append((char) (chars[i] ^ 0x2e1da));
                    break;
                case 1:
                    builder.append((char) (chars[i] ^ 0x56cce8be));
                    break;
                case 2:
                    builder.append((char) (chars[i] ^ 0xe289f766));
                    break;
                default:
                    builder.append((char) ~chars[i]);
                    break;
            }
        }
        return builder.toString();
    }
}
