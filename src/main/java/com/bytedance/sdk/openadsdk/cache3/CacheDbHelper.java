/*
 * Opens the cache's SQLite database through SQLiteOpenHelper at schema version 3. onCreate runs
 * one statement, and onUpgrade migrates older versions. The database name and all SQL come from
 * decryptString. Raising DATABASE_VERSION makes SQLiteOpenHelper call onUpgrade for databases
 * created at a lower version.
 */
package com.bytedance.sdk.openadsdk.cache3;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Description:缓存数据库
 */
public class CacheDbHelper extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 3;

    public CacheDbHelper(Context context) {
        super(context, decryptString("").intern(), null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(decryptString("").intern());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The index statement is built once because both the version 1 and version 2 paths execute
        // it.
        String createIndex = decryptString("").intern();
        // A version-1 database runs one extra statement before the shared index statement. Version
        // 2 needs only the index. Any other old version runs one statement and then calls
        // onCreate.
        switch (oldVersion) {
            case 1:
                db.execSQL(decryptString("").intern());
                db.execSQL(createIndex);
                break;
            case 2:
                db.execSQL(createIndex);
                break;
            default:
                db.execSQL(decryptString("").intern());
                onCreate(db);
                break;
        }
    }

    /**
     * Applies the same per-character transform as CacheColumns, by index mod 4, but with its own
     * three XOR constants.
     */
    private static String decryptString(String value) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < value.toCharArray().length; i++) {
            switch (i % 4) {
                case 0:
                    sb.append((char) (value.toCharArray()[i] ^ 0x53b71));
                    break;
                case 1:
                    sb.append((char) (value.toCharArray()[i] ^ 0x59fb81c5));
                    break;
                case 2:
                    sb.append((char) (value.toCharArray()[i] ^ 0x14de4cea));
                    break;
                default:
                    sb.append((char) ~value.toCharArray()[i]);
                    break;
            }
        }
        return sb.toString();
    }
}
