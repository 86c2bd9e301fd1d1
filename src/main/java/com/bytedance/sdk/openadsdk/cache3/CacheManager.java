/*
 * Keeps cached entries in two layers: per-type in-memory maps that are checked first, and an
 * SQLite table behind them, reached through a lazily created singleton. Reads go to memory and
 * then to the database, copying a database hit back into its map. Writes and type clears update
 * memory at once and queue the database work on one background thread, so the table briefly lags
 * the maps. removeEntries instead deletes on the calling thread. Only types 0 and 1 get maps; any
 * other type is read from and written to the database alone.
 */
package com.bytedance.sdk.openadsdk.cache3;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;
import android.util.SparseArray;

import com.bytedance.sdk.openadsdk.executor.NamedThreadFactory;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 缓存管理类，将配置放在内存(优先检索内存，提高查询速度)和数据库中
 */
public class CacheManager {

    /**
     * 内存缓存<br/>
     * key:type<br/>
     * value:map:缓存的key-value
     */
    private final SparseArray<Map<String, CacheEntry>> memoryCache = new SparseArray<>(2);
    private final CacheDbHelper dbHelper;
    private final Executor executor;
    private static volatile CacheManager instance;
    /**
     * This compiled insert is reused across putEntry tasks. Only the single executor thread
     * touches it, so it is created once and then rebound for each entry.
     */
    private volatile SQLiteStatement insertStatement;

    private CacheManager(Context context) {
        dbHelper = new CacheDbHelper(context.getApplicationContext());
        // The pool has core size 0 and maximum size 1 with an unbounded queue. Queued inserts and
        // deletes therefore run one at a time in submission order, and the thread ends after 60
        // idle seconds.
        executor = new ThreadPoolExecutor(0, 1, 60, TimeUnit.SECONDS, new LinkedBlockingDeque<Runnable>(),
                new NamedThreadFactory(5, decryptString("").intern()));
        // memoryCache.get returns null for any type other than 0 or 1, and every caller checks for
        // that.
        memoryCache.put(0, new ConcurrentHashMap<String, CacheEntry>());
        memoryCache.put(1, new ConcurrentHashMap<String, CacheEntry>());
    }

    /**
     * Double-checked locking on the volatile instance. Only the first caller's application context
     * is kept; later contexts are ignored.
     */
    public static CacheManager getInstance(Context context) {
        if (instance == null) {
            synchronized (CacheManager.class) {
                if (instance == null) {
                    instance = new CacheManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * 查询缓存数据
     *
     * @param key          要查询的key
     * @param businessType 业务类型
     */
    public CacheEntry getEntry(String key, int businessType) {
        CacheEntry entry = null;
        // A null or empty key returns null without touching the database.
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        //先判断内存缓存
        Map<String, CacheEntry> map = memoryCache.get(businessType);
        entry = map == null ? null : map.get(key);
        if (entry != null) {
            return entry;
        }
        // On a memory miss, the table is queried with the key and type as arguments. Only the
        // first row, in the query's ordering, is read.
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.query(decryptString("").intern(), null, decryptString("").intern(), new String[]{key,
                            String.valueOf(businessType)}, null, null,
                    null, decryptString("").intern());
            if (cursor != null) {
                if (cursor.getCount() > 0 && cursor.moveToNext()) {
                    String cacheKey = cursor.getString(cursor.getColumnIndex(decryptString("").intern()));
                    String value = cursor.getString(cursor.getColumnIndex(decryptString("").intern()));
                    int timestamp = cursor.getInt(cursor.getColumnIndex(decryptString("").intern()));
                    String extra = cursor.getString(cursor.getColumnIndex(decryptString("").intern()));
                    // The entry's type is taken from the businessType argument rather than read
                    // from the row.
                    entry = new CacheEntry(cacheKey, value, timestamp, businessType, extra);
                }
                cursor.close();
            }
            // Hits are copied into memory so the next lookup skips SQL. Misses are not cached, so
            // each repeated miss queries again.
            if (entry != null && map != null) {
                map.put(key, entry);
            }
            return entry;
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * 保存缓存到内存，并在后台写入数据库
     *
     * @param entry 对应的实体类
     */
    public void putEntry(final CacheEntry entry) {
        // A null entry is ignored. Otherwise the map is updated before the insert is queued, so
        // getEntry returns the new value even before the row is written.
        if (entry != null) {
            Map<String, CacheEntry> map = memoryCache.get(entry.type);
            if (map != null) {
                map.put(entry.key, entry);
            }
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The first task compiles the statement against the writable database;
                        // later tasks clear the old bindings and reuse it.
                        if (insertStatement == null) {
                            insertStatement = dbHelper.getWritableDatabase().compileStatement(decryptString("").intern());
                        } else {
                            insertStatement.clearBindings();
                        }
                        // Fields are bound in the order key, value, timestamp, type, extra.
                        // bindString rejects null, so a null value or extra makes the task throw.
                        // The empty catch drops that error, leaving the entry in memory but not in
                        // the table.
                        insertStatement.bindString(1, entry.key);
                        insertStatement.bindString(2, entry.value);
                        insertStatement.bindLong(3, entry.timestamp);
                        insertStatement.bindLong(4, entry.type);
                        insertStatement.bindString(5, entry.extra);
                        insertStatement.executeInsert();
                    } catch (Throwable e) {
                    }
                }

                // Applies the same index-mod-4 character transform, with constants of its own.
                private static String decryptString(String value) {
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < value.toCharArray().length; i++) {
                        switch (i % 4) {
                            case 0:
                                sb.append((char) (value.toCharArray()[i] ^ 0x3a670));
                                break;
                            case 1:
                                sb.append((char) (value.toCharArray()[i] ^ 0x583ba8bf));
                                break;
                            case 2:
                                sb.append((char) (value.toCharArray()[i] ^ 0xde262bda));
                                break;
                            default:
                                sb.append((char) ~value.toCharArray()[i]);
                                break;
                        }
                    }
                    return sb.toString();
                }
            });
        }
    }

    /**
     * 将同一 SQL 片段重复拼接 count 次
     */
    private String placeholders(int count) {
        // Zero or negative counts return an empty fragment.
        if (count <= 0) {
            return "";
        }
        // The builder is sized to count*2. One fragment is appended first and the loop adds
        // count-1 more; for example, count 3 yields three fragments.
        StringBuilder sb = new StringBuilder(count << 1);
        sb.append(decryptString("").intern());
        for (int i = 1; i < count; i++) {
            sb.append(decryptString("").intern());
        }
        return sb.toString();
    }

    /**
     * 移除缓存
     *
     * @param keys         要移除的key集合
     * @param businessType 业务类型
     */
    public void removeEntries(Collection<String> keys, int businessType) {
        if (keys == null || keys.isEmpty()) {
            return;
        }
        // There is one slot per key plus one for the type, so keys {a, b} give args [a, b, type].
        int colLength = keys.size() + 1;
        String[] args = new String[colLength];
        // i starts at -1 so that pre-increment fills index 0 first and leaves the last index,
        // keys.size(), for the type.
        int i = -1;
        Map<String, CacheEntry> map = memoryCache.get(businessType);
        for (String key : keys) {
            if (map != null) {
                map.remove(key);
            }
            args[++i] = key;
        }
        args[++i] = String.valueOf(businessType);
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // This delete runs synchronously on the caller's thread, unlike putEntry and
            // clearType. placeholders receives colLength, the key count plus one, and any failure
            // is swallowed.
            db.delete(decryptString("").intern(), decryptString("").intern() + placeholders(colLength)
                    + decryptString("").intern() + decryptString("").intern()
                    + decryptString("").intern(), args);
        } catch (Throwable e) {
        }
    }

    /**
     * 清楚某类配置
     */
    public void clearType(final int businessType) {
        // Memory is cleared immediately. The database delete runs later on the executor, after any
        // inserts already queued.
        Map<String, CacheEntry> map = memoryCache.get(businessType);
        if (map != null) {
            map.clear();
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    SQLiteDatabase db = dbHelper.getWritableDatabase();
                    db.delete(decryptString("").intern(), decryptString("").intern(),
                            new String[]{String.valueOf(businessType)});
                } catch (Throwable e) {
                }
            }

            // Applies the same index-mod-4 character transform, with this Runnable's own
            // constants.
            private static String decryptString(String value) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < value.toCharArray().length; i++) {
                    switch (i % 4) {
                        case 0:
                            sb.append((char) (value.toCharArray()[i] ^ 0x2f063));
                            break;
                        case 1:
                            sb.append((char) (value.toCharArray()[i] ^ 0x56d83d8c));
                            break;
                        case 2:
                            sb.append((char) (value.toCharArray()[i] ^ 0x13bcce4d));
                            break;
                        default:
                            sb.append((char) ~value.toCharArray()[i]);
                            break;
                    }
                }
                return sb.toString();
            }
        });
    }

    /**
     * Used by CacheManager's own methods; the two Runnables each declare a copy with different
     * constants.
     */
    private static String decryptString(String value) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < value.toCharArray().length; i++) {
            switch (i % 4) {
                case 0:
                    sb.append((char) (value.toCharArray()[i] ^ 0x3a353));
                    break;
                case 1:
                    sb.append((char) (value.toCharArray()[i] ^ 0x583b3be5));
                    break;
                case 2:
                    sb.append((char) (value.toCharArray()[i] ^ 0xdcd4e4a2));
                    break;
                default:
                    sb.append((char) ~value.toCharArray()[i]);
                    break;
            }
        }
        return sb.toString();
    }
}
