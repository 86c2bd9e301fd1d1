/*
 * Stores CacheEntry objects as rows in a SQLite table whose table and column names come from
 * decodeString28. The inherited createTable builds the table from getColumns, and toContentValues
 * maps an entry's text and timestamp to two columns. insert first calls exists, so an entry whose
 * text already matches a row is skipped, and then runs a delete statement that trims the table.
 * Database errors are logged through Logger and not rethrown.
 */
package app.cache.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import app.cache.model.CacheEntry;
import app.crash.Logger;

import java.util.HashMap;

public class RecordTable extends BaseTable<CacheEntry> {
    
    
    public RecordTable() {
        super(decodeString28("").intern());
    }
    
    @Override
    public HashMap<String, String> getColumns() {
        // Three of the four columns share columnType. BaseTable.createTable walks this HashMap's
        // keys, so the column order in the created table follows hash order, not the order of
        // these puts.
        HashMap<String, String> columns = new HashMap<>();
        String firstColumn = decodeString28("").intern();
        String columnType = decodeString28("").intern();
        columns.put(firstColumn, columnType);
        columns.put(decodeString28("").intern(),
                    decodeString28("").intern());
        columns.put(decodeString28("").intern(), columnType);
        columns.put(decodeString28("").intern(), columnType);
        return columns;
    }
    
    @Override
    public ContentValues toContentValues(CacheEntry data) {
        // Only two columns are filled here; the other two get no value from this method.
        ContentValues values = new ContentValues();
        values.put(decodeString28("").intern(), data.text);
        values.put(decodeString28("").intern(), data.timestamp);
        return values;
    }

    @Override
    public void insert(SQLiteDatabase db, CacheEntry data) {
        String column = decodeString28("").intern();
        // exists returns false for a null db or empty text, so those entries still reach
        // super.insert, which itself skips a null db.
        if (data != null && !exists(db, data.text)) {
            super.insert(db, data);
            // The trim runs even when the inherited insert failed, because BaseTable.insert logs
            // its own exceptions instead of rethrowing them. A null db makes execSQL throw here,
            // which the catch below logs.
            try {
                // trims the table after the insert
                String deleteSql = decodeString28("").intern() + tableName +
                                 decodeString28("").intern() + column +
                                 decodeString28("").intern() + column +
                                 decodeString28("").intern() + tableName +
                                 decodeString28("").intern() +
                                 decodeString28("").intern() +
                                 decodeString28("").intern() + "" +
                                 decodeString28("").intern();
                db.execSQL(deleteSql);
            } catch (Exception e) {
                Logger.logWarning(e);
            }
        }
    }
    
    public boolean exists(SQLiteDatabase db, String string) {
        if (db != null && !TextUtils.isEmpty(string)) {
            int count = 0;
            try {
                String selection = decodeString28("").intern();
                String[] selectedArgs = {string};
        
                // If any step throws, count stays 0 and the text is reported as absent, so insert
                // goes ahead.
                Cursor cursor = db.query(tableName, null, selection, selectedArgs, null, null, null);
                count = cursor.getCount();
                cursor.close();
            } catch (Exception e) {
                Logger.logWarning(e);
            }
            return count > 0;
        }
        return false;
    }
    
    /**
     * Decodes an obfuscated string back to its original form
     * @param input The encoded string
     * @return Decoded original string
     */
    private static String decodeString28(String input) {
        // Each char is XORed with one of three keys chosen by its index mod 4, and every fourth
        // char is bit-inverted. The cast keeps only the low 16 bits of each result.
        StringBuilder sb = new StringBuilder();
        char[] hexChars = input.toCharArray();
        for (int i = 0; i < hexChars.length; i++) {
            switch (i % 4) {
                case 0:
                    sb.append((char) (hexChars[i] ^ 0x495e1));
                    break;
                case 1:
                    sb.append((char) (hexChars[i] ^ 0x59c22ec4));
                    break;
                case 2:
                    sb.append((char) (hexChars[i] ^ 0x44e9229b));
                    break;
                default:
                    sb.append((char) (~hexChars[i]));
                    break;
            }
        }
        return sb.toString();
    }
    
}
