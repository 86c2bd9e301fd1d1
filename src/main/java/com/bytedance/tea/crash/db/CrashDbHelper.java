/*
 * Opens the app's SQLite database at schema version 1 and builds the record table when the
 * database file is first created. The database name is produced by the per-position character
 * transform below.
 */
package com.bytedance.tea.crash.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.Nullable;

import app.cache.table.RecordTable;

public class CrashDbHelper extends SQLiteOpenHelper {

    public CrashDbHelper(@Nullable Context context) {
        // SQLiteOpenHelper calls onCreate only when no database exists yet, and calls onUpgrade
        // only when this version number is higher than the stored one.
        super(context, xorDecode("").intern(), null, 1);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        // RecordTable owns the table definition, so this helper only delegates to it.
        RecordTable recordTable = new RecordTable();
        recordTable.createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Changes each char according to its position modulo 4: positions 0 to 2 are XORed with a
     * fixed constant that the char cast cuts to 16 bits, and position 3 is bitwise-complemented.
     * The output has the same length as the input.
     */
    private static String xorDecode(String value) {
        StringBuilder s = new StringBuilder();
        final char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    s.append((char) (chars[i] ^ 0x44550));
                    break;
                case 1:
                    s.append((char) (chars[i] ^ 0x58741e24));
                    break;
                case 2:
                    s.append((char) (chars[i] ^ 0xaca09264));
                    break;
                default:
                    s.append((char) ~chars[i]);
                    break;
            }
        }
        return s.toString();
    }
}
