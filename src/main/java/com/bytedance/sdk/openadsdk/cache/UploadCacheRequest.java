/*
 * Turns a batch of cached ad events into a JSON payload under one decoded key and hands it to a
 * CacheProvider, which produces the load result. The constructor sets batchMode, so the
 * AdLoadThread superclass works in batch mode for this request.
 */
package com.bytedance.sdk.openadsdk.cache;

import com.bytedance.sdk.openadsdk.core.AppContextProvider;
import com.bytedance.sdk.openadsdk.core.CacheProvider;
import com.bytedance.sdk.openadsdk.core.applist.SdkStateManager;
import com.bytedance.sdk.openadsdk.stats.event.AdEvent;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UploadCacheRequest extends AdLoadThread<AdEvent.AdEventItem> {
   /**
    * Fetched when the object is created; evaluate fetches it again if it was null then.
    */
   private CacheProvider<CacheEntry> uploader = AppContextProvider.getCacheProvider();

   public UploadCacheRequest(String tableName, String requestIdentifier, CacheStore store, CacheProvider cacheProvider, AdLoadThread.LoadConfig config, AdLoadThread.LoadCallback callback) {
      super(tableName, requestIdentifier, store, cacheProvider, config, callback);
      this.batchMode = true;
   }

   @Override
   public LoadResult evaluate(List<AdEvent.AdEventItem> items) {
      if (this.uploader == null) {
         this.uploader = AppContextProvider.getCacheProvider();
      }

      if (items != null && items.size() != 0) {
         // Returns null for a null or empty list, and also when SdkStateManager reports the SDK
         // inactive.
         if (!SdkStateManager.isActive()) {
            return null;
         }
      } else {
         return null;
      }

      JSONObject payload = new JSONObject();

      try {
         JSONArray dataArray = new JSONArray();

         for (AdEvent.AdEventItem item : items) {
            // Each item's data object becomes one element of the array, in list order.
            dataArray.put(item.data);
         }

         payload.put(decode("").intern(), dataArray);
      } catch (Exception e) {
      }

      return this.uploader.parse(payload);
   }

   private static String decode(String encoded) {
      StringBuilder decoded = new StringBuilder();
      char[] chars = encoded.toCharArray();

      for (int i = 0; i < chars.length; i++) {
         switch (i % 4) {
            case 0:
               decoded.append((char)(chars[i] ^ 0x4675f));
               break;
            case 1:
               decoded.append((char)(chars[i] ^ 0x5881b8cb));
               break;
            case 2:
               decoded.append((char)(chars[i] ^ 0xbac70182));
               break;
            default:
               decoded.append((char)(chars[i] ^ -1));
         }
      }

      return decoded.toString();
   }
}
