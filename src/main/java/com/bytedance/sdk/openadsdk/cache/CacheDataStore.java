/*
 * Stores ad event items in a table reached through ProviderClient, and keeps a flag and integer
 * counters in PreferenceHelper settings. insert writes one row per event, queryEvents reads rows
 * back as id and JSON pairs, and deletions by id run as SQL text that buildInClause helps build
 * and ProviderClient.execSql executes. The methods that change the table are synchronized on the
 * instance, so inserts, deletes and the timed delete in saveTiming do not interleave. queryEvents
 * and the settings accessors take no lock. Table names, columns, keys and SQL fragments all come
 * from decode at run time.
 */
package com.bytedance.sdk.openadsdk.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import androidx.annotation.VisibleForTesting;

import com.bytedance.sdk.openadsdk.core.AppContextProvider;
import com.bytedance.sdk.openadsdk.core.PreferenceHelper;
import com.bytedance.sdk.openadsdk.stats.event.AdEvent;
import com.bytedance.sdk.openadsdk.multipro.provider.ProviderClient;
import com.bytedance.sdk.openadsdk.utils.CollectionUtils;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CacheDataStore implements CacheStore<AdEvent.AdEventItem> {
   /**
    * May be null; getContext then falls back to the application context.
    */
   private final Context context;
   public final PreferenceHelper settings;

   public CacheDataStore(Context ctx) {
      this.context = ctx;
      this.settings = PreferenceHelper.getInstance(this.getContext());
   }

   public String getTableName() {
      // intern returns the canonical instance, so repeated calls yield the same String object.
      return decode("").intern();
   }

   /**
    * Passes the current time in milliseconds minus entries, followed by count, to
    * ProviderClient.delete as string selection arguments; for example, now 10000, entries 4000 and
    * count 3 give the arguments "6000" and "3".
    */
   private synchronized void saveTiming(int count, long entries) {
      long timing = System.currentTimeMillis() - entries;
      ProviderClient.delete(
         this.getContext(),
         this.getTableName(),
         decode("").intern(),
         new String[]{timing + "", count + ""}
      );
   }

   public static String getProviderAuthority() {
      // Joins twelve decoded pieces into one string; it is static, so callers need no instance.
      return decode("").intern()
         + decode("").intern()
         + decode("")
         .intern()
         + decode("").intern()
         + decode("").intern()
         + decode("").intern()
         + decode("").intern()
         + decode("").intern()
         + decode("").intern()
         + decode("").intern()
         + decode("")
         .intern()
         + decode("").intern();
   }

   public Context getContext() {
      // Allows construction with a null Context while still returning a usable one.
      return this.context == null ? AppContextProvider.getAppContext() : this.context;
   }

   @Override
   public List<AdEvent.AdEventItem> queryEvents(int count, String type) {
      String sort = null;
      // A sort string is only built when both a positive count and a non-empty type are given;
      // otherwise null is passed and the query has no ordering or limit text.
      if (count > 0 && !TextUtils.isEmpty(type)) {
         sort = type + decode("").intern() + count;
      }

      List<AdEvent.AdEventItem> events = new LinkedList<>();
      Context ctx = this.getContext();
      String tableName = this.getTableName();
      String idColumn = decode("").intern();
      String valueColumn = decode("").intern();
      Cursor cursor = ProviderClient.query(
         ctx, tableName, new String[]{idColumn, valueColumn}, null, null, null, null, sort
      );
      // A null cursor yields an empty list rather than an error.
      if (cursor != null) {
         try {
            while (cursor.moveToNext()) {
               String eventId = cursor.getString(cursor.getColumnIndex(idColumn));
               String dataString = cursor.getString(cursor.getColumnIndex(valueColumn));

               try {
                  JSONObject json = new JSONObject(dataString);
                  events.add(new AdEvent.AdEventItem(eventId, json));
               } catch (JSONException e) {
               }
            }
         } finally {
            // The close runs in finally, so the cursor is released even if reading a row throws.
            if (cursor != null) {
               cursor.close();
            }
         }
      }

      return events;
   }

   @VisibleForTesting
   private synchronized void replaceEntries(List<AdEvent.AdEventItem> items) {
      List<String> eventIds = new LinkedList<>();

      for (AdEvent.AdEventItem item : items) {
         eventIds.add(item.eventId);
      }

      String sqlCommand = decode("").intern()
         + this.getTableName()
         + decode("").intern()
         + decode("").intern()
         + decode("").intern()
         + decode("").intern()
         + decode("").intern()
         + decode("").intern()
         + buildInClause(decode("").intern(), eventIds, 1000, true);
      ProviderClient.execSql(this.getContext(), sqlCommand);
   }

   @Override
   public synchronized void insert(AdEvent.AdEventItem event) {
      ContentValues values = new ContentValues();
      values.put(decode("").intern(), event.eventId);
      // A null data object is stored as an empty string instead of failing on toString.
      values.put(decode("").intern(), event.data != null ? event.data.toString() : "");
      // The other two columns get the insert time in milliseconds and the constant 0.
      values.put(decode("").intern(), System.currentTimeMillis());
      values.put(decode("").intern(), 0);
      ProviderClient.insert(this.getContext(), this.getTableName(), values);
   }

   @Override
   public synchronized void deleteAll(List<AdEvent.AdEventItem> items) {
      // Nothing runs when CollectionUtils.isEmpty reports the list empty; otherwise one SQL
      // command covers all ids.
      if (!CollectionUtils.isEmpty(items)) {
         List<String> events = new LinkedList<>();

         for (AdEvent.AdEventItem event : items) {
            events.add(event.eventId);
         }

         String sqlCommand = decode("").intern()
            + this.getTableName()
            + decode("").intern()
            + buildInClause(decode("").intern(), events, 1000, true);
         ProviderClient.execSql(this.getContext(), sqlCommand);
      }
   }

   @Override
   public int count() {
      // Defaults to 0 when the setting has never been written.
      return this.settings.getInt(decode("")
                                     .intern(), 0);
   }

   @Override
   public synchronized void reportMetrics(int attemptCount, long timestamp) {
      this.saveTiming(attemptCount, timestamp);
   }

   @Override
   public synchronized void deleteAndReport(List<AdEvent.AdEventItem> items, int attemptCount, long deleteStartTime) {
      if (!CollectionUtils.isEmpty(items)) {
         // Any exception is swallowed; if replaceEntries throws, saveTiming does not run for that
         // call.
         try {
            this.replaceEntries(items);
            this.saveTiming(attemptCount, deleteStartTime);
         } catch (Exception e) {
         }
      }
   }

   @Override
   public void setEnabled(boolean enabled) {
      this.settings.putBoolean(decode("")
                                  .intern(), enabled);
   }

   @Override
   public boolean isEnabled() {
      // Defaults to false until setEnabled has stored a value.
      return this.settings.getBoolean(decode("")
                                         .intern(), false);
   }

   @Override
   public void setCounter(int counter) {
      this.settings.putInt(decode("")
                              .intern(), counter);
   }

   // Builds a condition on the given column from the items, split into batches of at most 1000.
   private static <T> String buildInClause(String column, List<T> items, int batchSize, boolean addQuotes) {
      // addQuotes chooses between two decoded prefix and suffix pairs; the suffix doubles as the
      // joiner between batches.
      String prefix = addQuotes ? decode("").intern() : decode("").intern();
      String suffix = addQuotes ? decode("").intern() : decode("").intern();
      // Caps the batch at 1000 even when a larger size is asked for.
      int batch = Math.min(batchSize, 1000);
      int totalItems = items.size();
      // Ceiling division: 2500 items in batches of 1000 give 2 + 1 = 3 batches, covering [0,1000),
      // [1000,2000) and [2000,2500).
      int batchCount = totalItems % batch == 0 ? totalItems / batch : totalItems / batch + 1;
      StringBuilder result = new StringBuilder();

      for (int i = 0; i < batchCount; i++) {
         int startIndex = i * batch;
         int endIndex = Math.min(startIndex + batch, totalItems);
         List<T> batchItems = items.subList(startIndex, endIndex);
         // TextUtils.join uses each item's toString, separated by a decoded delimiter.
         String batchStr = TextUtils.join(decode("").intern(), batchItems);
         batchStr = getOrDefault(batchStr, "");
         // The suffix goes only between batches, never before the first one.
         if (i != 0) {
            result.append(suffix);
         }

         result.append(column).append(prefix).append(decode("").intern()).append(batchStr).append(decode("").intern());
      }

      String resultString = result.toString();
      // With an empty list no batch runs and the string stays empty, so a fallback built from the
      // column, prefix and one decoded piece is returned.
      return getOrDefault(resultString, column + prefix + decode("").intern());
   }

   private static String getOrDefault(String str, String defaultValue) {
      return TextUtils.isEmpty(str) ? defaultValue : str;
   }

   private static String decode(String encoded) {
      StringBuilder decoded = new StringBuilder();
      char[] chars = encoded.toCharArray();

      // Each char is XORed with one of four constants chosen by its index mod 4; the cast to char
      // keeps only the low 16 bits of the result.
      for (int i = 0; i < chars.length; i++) {
         switch (i % 4) {
            case 0:
               decoded.append((char)(chars[i] ^ 0x45551));
               break;
            case 1:
               decoded.append((char)(chars[i] ^ 0x587f7f29));
               break;
            case 2:
               decoded.append((char)(chars[i] ^ 0xb8d717e3));
               break;
            default:
               decoded.append((char)(chars[i] ^ -1));
         }
      }

      return decoded.toString();
   }
}
