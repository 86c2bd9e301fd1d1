package app.cache.table;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import app.crash.Logger;

import java.util.HashMap;

/**
 * Base class for all database tables
 * @param <T> The type of data stored in this table
 */
public abstract class BaseTable<T> {
    /**
     * The table name in database
     */
    public final String tableName;
    public final String idColumn = decodeString("").intern();

    /**
     * Initialize the base table
     * @param name Table name
     */
    public BaseTable(String name) {
        tableName = name;
    }

    /**
     * Get column definitions for table creation
     * @return Map of column names to data types
     */
    public abstract HashMap<String, String> getColumns();

    /**
     * Create this table in database
     * @param db Writable database instance
     */
    public void createTable(SQLiteDatabase db) {
        try {
            StringBuilder createColumn = new StringBuilder();

            String createTableSql = decodeString("").intern();

            createColumn.append(createTableSql)
                    .append(tableName)
                    .append(decodeString("").intern());

            HashMap<String, String> columns = getColumns();

            if (columns != null) {
                for (String columnName : columns.keySet()) {
                    createColumn.append(columnName)
                            .append(decodeString("").intern())
                            .append(columns.get(columnName))
                            .append(decodeString("").intern());
                }
                // drop the trailing separator
                createColumn.delete(createColumn.length() - 1, createColumn.length());
                db.execSQL(createColumn.append(decodeString("").intern()).toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Convert data object to ContentValues
     * @param data The data object to convert
     * @return ContentValues for database insertion
     */
    public abstract ContentValues toContentValues(T data);

    /**
     * Insert data into this table
     * @param db Writable database instance
     * @param data Data to insert
     */
    public void insert(SQLiteDatabase db, T data) {
        if (db != null && data != null) {
            try {
                db.insert(tableName, null, toContentValues(data));
            } catch (Exception e) {
                Logger.logWarning(e);
            }
        }
    }
    
    /**
     * Decodes an obfuscated string back to its original form
     * @param input The encoded string
     * @return Decoded original string
     */
    private static String decodeString(String input) {
        StringBuilder sb = new StringBuilder();
        char[] hexChars = input.toCharArray();
        for (int i = 0; i < hexChars.length; i++) {
            switch (i % 4) {
                case 0:
                    sb.append((char) (hexChars[i] ^ 0x24c34));
                    break;
                case 1:
                    sb.append((char) (hexChars[i] ^ 0x569ef3e1));
                    break;
                case 2:
                    sb.append((char) (hexChars[i] ^ 0x43c84a41));
                    break;
                default:
                    sb.append((char) (~hexChars[i]));
                    break;
            }
        }
        return sb.toString();
    }
}
