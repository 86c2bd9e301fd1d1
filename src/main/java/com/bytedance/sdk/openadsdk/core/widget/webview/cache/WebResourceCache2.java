/*
 * Keeps ReportEvent records in a database table reached through DbAdapter, with an in-memory
 * LruCache in front of it keyed by each record's event type. A lazily created singleton owns that
 * LruCache and a synchronized set of keys, and a key is added to the set whenever an entry is put
 * into memory. save writes the row first, choosing update or insert, and then caches the entry.
 * loadEntry tries memory and falls back to a one-row query, loadAll reads every row, and both
 * cache what they read. removeKeys evicts from memory and deletes rows one key at a time. Table,
 * column and selection strings are all built through xorDecode.
 */
package com.bytedance.sdk.openadsdk.core.widget.webview.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.LruCache;

import androidx.annotation.NonNull;

import com.bytedance.sdk.openadsdk.core.config.ReportEvent;
import com.bytedance.sdk.openadsdk.core.AppContextProvider;
import com.bytedance.sdk.openadsdk.multipro.db.DbAdapter;
import com.bytedance.sdk.openadsdk.utils.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 基于数据库表的条目缓存，并使用 LruCache 作为内存缓存。
 */
public class WebResourceCache2 {

    // LruCache 最大容量（以 bytes 计数）
    private static final int MEMORY_CACHE_SIZE_BYTES = 524288;

    /**
     * Its capacity and entry sizes are both in the units returned by estimateSize, so the limit
     * works out to 512 × 1024 = 524288 such units rather than an entry count.
     */
    private LruCache<String, ReportEvent> memoryCache;

    // 已缓存键快速索引（线程安全）
    private Set<String> cachedKeys;

    /**
     * The field is volatile so that a thread skipping the lock in getInstance never sees a
     * reference to a partly built object.
     */
    private static volatile  WebResourceCache2 instance;
  
    /**
     * 获取单例实例
     */
    public static WebResourceCache2 getInstance() {
      if (instance == null) {
        synchronized (WebResourceCache2.class) {
          // This second check inside the lock stops two threads that both passed the first check
          // from each creating an instance.
          if (instance == null) {
            instance = new WebResourceCache2();
          }
        }
      }
      return instance;
    }
  
    // 私有构造
    private WebResourceCache2() {
      this.memoryCache = new LruCache<String, ReportEvent>(MEMORY_CACHE_SIZE_BYTES) {
        @Override
        protected int sizeOf(String key, ReportEvent value) {
          // LruCache calls this on every put and remove to keep its running total, so an entry
          // must give the same size each time it is measured.
          return estimateSize(key, value);
        }

        // 估算条目大小（字节）
        private int estimateSize(String key, ReportEvent entry) {
            // The size sums the default-charset byte lengths of the non-empty string fields; for
            // example, an event type "click" (5 bytes) and an ad id "123" (3 bytes) give 8.
            int size = 0;
            if (entry != null) {
                if (!TextUtils.isEmpty(entry.getEventType())) {
                    try {
                        size += entry.getEventType().getBytes().length;
                    } catch (Throwable ignore) {
                    }
                }
                if (!TextUtils.isEmpty(entry.getAdId())) {
                    try {
                        size += entry.getAdId().getBytes().length;
                    } catch (Throwable ignore) {
                    }
                }
                if (!TextUtils.isEmpty(entry.getEventName())) {
                    try {
                        size += entry.getEventName().getBytes().length;
                    } catch (Throwable ignore) {
                    }
                }
                if (!TextUtils.isEmpty(entry.getCreativeId())) {
                    try {
                        size += entry.getCreativeId().getBytes().length;
                    } catch (Throwable ignore) {
                    }
                }
                if (!TextUtils.isEmpty(entry.getExtra())) {
                    try {
                        size += entry.getExtra().getBytes().length;
                    } catch (Throwable ignore) {
                    }
                }
                if (!TextUtils.isEmpty(entry.getSessionId())) {
                    try {
                        size += entry.getSessionId().getBytes().length;
                    } catch (Throwable ignore) {
                    }
                }
                if (entry.getTimestamp() != null) {
                    // 时间戳按 byteValue 计入
                    try {
                        // Long.byteValue keeps only the low 8 bits as a signed value, so this adds
                        // a number from -128 to 127, not the width of the timestamp.
                        size += entry.getTimestamp().byteValue();
                    } catch (Throwable ignore) {
                    }
                }
            }
            // A total of zero or less falls back to LruCache's default size of 1, so no entry is
            // ever measured as zero or negative; LruCache rejects negative sizes.
            return size > 0 ? size : super.sizeOf(key, entry);
        }
      };
      // Wrapping the set this way makes each single add or remove atomic, but iterating over it
      // still needs the caller to synchronize on the set.
      this.cachedKeys = Collections.synchronizedSet(new HashSet<String>());
    }

    // 从内存缓存中删除条目（如果存在）
    private void evictFromMemory(String key) {
        if (TextUtils.isEmpty(key)) return;
        // LruCache.size() is the summed entry size, not an entry count, so this skips the remove
        // only when nothing is cached.
        if (memoryCache != null && memoryCache.size() > 0) {
            memoryCache.remove(key);
        }
    }
    
	/**
	 * Returns null for an empty key or a null cursor, and an empty set when the query finds no
	 * rows. Values repeated across rows collapse into one set entry. Query exceptions are not
	 * caught, but the finally block still closes the cursor.
	 */
	public Set<String> loadKeysFor(String key) {
		if (TextUtils.isEmpty(key)) {
			return null;
		}
		Set<String> keys = new HashSet<>();
		Cursor cursor = null;
		try {
			cursor = DbAdapter.query(AppContextProvider.getContext(),
					xorDecode("").intern(),
					null,
					xorDecode("").intern(),
					new String[]{key}, null, null, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					String url = cursor.getString(
							cursor.getColumnIndex(xorDecode("").intern()));
					keys.add(url);
				}
				return keys;
			}
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Assembles one statement string by concatenating decoded fragments, with columnPart and
	 * separator reused at several positions.
	 */
	public static String buildSchema() {
		String columnPart = xorDecode("").intern();
		String separator = xorDecode("").intern();
		return xorDecode("").intern() + xorDecode("").intern() + xorDecode("").intern() + xorDecode("").intern()
				+ columnPart + xorDecode("").intern() + xorDecode("").intern() + xorDecode("").intern() + columnPart
				+ xorDecode("").intern() + separator + xorDecode("").intern() + separator
				+ xorDecode("").intern() + separator
				+ xorDecode("").intern()
				+ xorDecode("").intern() + xorDecode("").intern();
	}

    /**
     * 查询并返回给定键的缓存条目
     *
     * @param url 键
     * @return 缓存条目，若不存在则返回 null
     */
    public ReportEvent loadEntry(String url) {
        if (TextUtils.isEmpty(url)) return null;

        // A memory hit returns the shared cached object itself, so changing it also changes what
        // later callers get.
        ReportEvent cachedEntry = this.memoryCache.get(String.valueOf(url));
        if (cachedEntry != null) {
            return cachedEntry;
        }
        Cursor cursor = null;
        try {
            cursor = DbAdapter.query(AppContextProvider.getContext(),
                    xorDecode("").intern(),
					null,
                    xorDecode("").intern(),
					new String[]{url}, null, null, null);
            if (cursor != null) {
                // Only the first matching row is read, even if the query returns more.
                if (cursor.moveToNext()) {
                    String eventName = cursor.getString(
                            cursor.getColumnIndex(xorDecode("").intern()));
                    String eventType = cursor.getString(
                            cursor.getColumnIndex(xorDecode("").intern()));
                    String adId = cursor.getString(
                            cursor.getColumnIndex(xorDecode("").intern()));
                    String creativeId = cursor.getString(
                            cursor.getColumnIndex(xorDecode("").intern()));
                    String sessionId = cursor.getString(
                            cursor.getColumnIndex(xorDecode("").intern()));
                    String extra = cursor.getString(
                            cursor.getColumnIndex(xorDecode("").intern()));
                    // getLong returns a primitive, so a NULL column comes back as 0 before it is
                    // boxed.
                    Long timestamp = cursor.getLong(
                            cursor.getColumnIndex(xorDecode("").intern()));
                    ReportEvent entry = new ReportEvent()
                            .setEventName(eventName)
                            .setEventType(eventType)
                            .setAdId(adId)
                            .setCreativeId(creativeId)
                            .setSessionId(sessionId)
                            .setExtra(extra)
                            .setTimestamp(timestamp);
                    // The entry is cached under the event type read from the row, so a later
                    // memory hit on this url happens only when url equals that value.
                    memoryCache.put(eventType, entry);
                    cachedKeys.add(eventType);
                    return entry;

                }
            }
        } catch (Throwable e) {
            // A column that is missing gives getColumnIndex -1, and the getter then throws; this
            // catch logs it and the method returns null.
            Logger.logThrowable(xorDecode("").intern(), xorDecode("").intern(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }

    /**
     * 加载所有缓存的 ReportEvent 数据
     *
     * @return ReportEvent 列表
     */
    @NonNull
    public List<ReportEvent> loadAll() {
        List<ReportEvent> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = DbAdapter.query(AppContextProvider.getContext(),
                    xorDecode("").intern(),
					null,
					null,
					null, null, null, null);
            // With no selection the query returns every row; if reading throws part way through,
            // the rows already added are still returned.
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String eventName = cursor.getString(
                            cursor.getColumnIndex(xorDecode("").intern()));
                    String eventType = cursor.getString(
                            cursor.getColumnIndex(xorDecode("").intern()));
                    String adId = cursor.getString(
                            cursor.getColumnIndex(xorDecode("").intern()));
                    String creativeId = cursor.getString(
                            cursor.getColumnIndex(xorDecode("").intern()));
                    String sessionId = cursor.getString(
                            cursor.getColumnIndex(xorDecode("").intern()));
                    String extra = cursor.getString(
                            cursor.getColumnIndex(xorDecode("").intern()));
                    Long timestamp = cursor.getLong(
                            cursor.getColumnIndex(xorDecode("").intern()));
                    result.add(new ReportEvent()
                            .setEventName(eventName)
                            .setEventType(eventType)
                            .setAdId(adId)
                            .setCreativeId(creativeId)
                            .setSessionId(sessionId)
                            .setExtra(extra)
                            .setTimestamp(timestamp));
                    // The memory cache gets the same object that was just added to the result
                    // list, so the two share it.
                    memoryCache.put(eventType, result.get(result.size() - 1));
                    cachedKeys.add(eventType);
                }
            }
        } catch (Throwable e) {
            Logger.logThrowable(xorDecode("").intern(), xorDecode("").intern(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * 存入或更新缓存条目。
     */
    public void save(ReportEvent entry) {
        // Entries with a null or empty event type are dropped, because that value is both the row
        // key and the memory key.
        if (entry == null) return;
        if (TextUtils.isEmpty(entry.getEventType())) return;

        // The lookup, update and insert run outside any try block, so failures in them reach the
        // caller and the memory cache is left unchanged.
        Cursor cursor = DbAdapter.query(AppContextProvider.getContext(),
                xorDecode("").intern(),
                null,
                xorDecode("").intern(),
                new String[]{entry.getEventType()},
                null, null, null);
        // A matching row count above zero picks update; otherwise a new row is inserted.
        boolean existing = cursor != null && cursor.getCount() > 0;
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Throwable ignore) {
            }
        }
        ContentValues values = new ContentValues();
        values.put(xorDecode("").intern(), entry.getEventName());
        values.put(xorDecode("").intern(), entry.getEventType());
		values.put(xorDecode("").intern(), entry.getAdId());
		values.put(xorDecode("").intern(), entry.getCreativeId());
		values.put(xorDecode("").intern(), entry.getSessionId());
		values.put(xorDecode("").intern(), entry.getExtra());
		// ContentValues.put accepts null, so unset fields are written as SQL NULL rather than
		// skipped.
		values.put(xorDecode("").intern(), entry.getTimestamp());

		String tableName = xorDecode("").intern();
		if (existing) {
			DbAdapter.update(AppContextProvider.getContext(), tableName,
					values,
					xorDecode("").intern(),
					new String[]{entry.getEventType()});
		} else {
			DbAdapter.insert(AppContextProvider.getContext(), tableName, values);
		}

        // 更新内存缓存与索引
		try {
			// Memory is updated only after the database write returns, and a failure here is
			// logged without undoing that write.
			memoryCache.put(entry.getEventType(), entry);
			cachedKeys.add(entry.getEventType());
		} catch (Throwable e) {
			Logger.logThrowable(xorDecode("").intern(), xorDecode("").intern(), e);
		}
	}

    /**
     * Empty keys skip memory eviction in evictFromMemory but still reach the delete call. Keys are
     * not removed from cachedKeys here.
     */
    public void removeKeys(Set<String> keys) {
		if (keys == null || keys.isEmpty()) {
			return;
		}
		// Copying to an array takes a fixed snapshot, so the loop is unaffected if the caller's
		// set changes during it.
		String[] array = keys.toArray(new String[keys.size()]);
		if (array.length <= 0) {
			return;
		}

		// 移除内存条目及数据库中的对应记录
		for (String key : array) {
			evictFromMemory(key);
			// Each key gets its own delete call, so n keys mean n separate database operations
			// with no surrounding transaction.
			DbAdapter.delete(AppContextProvider.getContext(),
					xorDecode("").intern(),
					xorDecode("").intern(),
					new String[]{key});
		}
	}

    private static String xorDecode(String s) {
        StringBuilder sb = new StringBuilder();
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            // The XOR value for each character repeats every four positions and is chosen by index
            // modulo 4.
            int keyByte = switch (i % 4) {
                case 0 -> 0x0004798b;
                case 1 -> 0x588d7c0a;
                case 2 -> 0xec19b561;
                // xor with all ones, i.e. bitwise not
                default -> -1;
            };
            char c = (char) chars[i];
            // The char is widened to int before the XOR, and the cast that follows keeps only the
            // low 16 bits, so only the low half of each constant matters; for example, 0x588d7c0a
            // acts as 0x7c0a.
            int decoded = c ^ keyByte;
            sb.append((char) decoded);
        }
        return sb.toString();
    }

}
