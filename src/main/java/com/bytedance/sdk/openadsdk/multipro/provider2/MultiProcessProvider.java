/*
 * Relays cache, event and stats commands between processes by packing them into content URIs. The
 * static notify and update methods run on the sending side. Each one builds a URI from
 * MultiProcessConfig.baseUri, some fixed segments and an optional MultiProcessCodec-encoded
 * payload. It then calls ContentResolver.getType only for its side effect, ignores the answer and
 * swallows any Throwable. The instance getType method reads such a URI back: the third path piece
 * names the command, and query parameters carry the data, which go to lazily created, process-wide
 * singletons (three cache workers, an event sender and an AdEvent stats buffer).
 */
package com.bytedance.sdk.openadsdk.multipro.provider2;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bytedance.sdk.openadsdk.cache.CacheDataStore;
import com.bytedance.sdk.openadsdk.cache.CacheEntry;
import com.bytedance.sdk.openadsdk.cache.CacheSetting;
import com.bytedance.sdk.openadsdk.cache.CacheWorker;
import com.bytedance.sdk.openadsdk.cache.DatabaseCacheStore;
import com.bytedance.sdk.openadsdk.cache.AdLoadThread.LoadCallback;
import com.bytedance.sdk.openadsdk.cache.AdLoadThread.LoadConfig;
import com.bytedance.sdk.openadsdk.cache.UploadCacheRequest;
import com.bytedance.sdk.openadsdk.cache4.EventSender;
import com.bytedance.sdk.openadsdk.cache4.LocalEventSender;
import com.bytedance.sdk.openadsdk.cache4.SqlCacheStore;
import com.bytedance.sdk.openadsdk.core.AppContextProvider;
import com.bytedance.sdk.openadsdk.multipro.CrossProcessProvider;
import com.bytedance.sdk.openadsdk.multipro.MultiProcessCodec;
import com.bytedance.sdk.openadsdk.multipro.MultiProcessConfig;
import com.bytedance.sdk.openadsdk.stats.event.AdEvent;
import com.bytedance.sdk.openadsdk.stats.event.AdEvent.AdEventItem;
import com.bytedance.sdk.openadsdk.stats.payload.JsonSerializable;
import com.bytedance.sdk.openadsdk.utils.LocationStrategy;
import com.bytedance.sdk.openadsdk.utils.Watchdog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The instance methods hold no cache state themselves; every cache lives in the static holders
 * below, so all instances in one process share the same workers.
 */
public class MultiProcessProvider implements CrossProcessProvider {
    private Context context;

    /**
     * Holds the process-wide AdEvent stats buffer that getType fills through its add branch and
     * empties through its flush branch.
     */
    public static class StatsCacheHolder {

        /**
         * volatile so that the double-checked lock in getInstance hands other threads a fully
         * constructed AdEvent.
         */
        private static volatile AdEvent instance;

        public static AdEvent getInstance() {
            // The first check skips the lock once the buffer exists; the second, inside the lock,
            // stops two threads that both saw null from each building a buffer.
            if (instance == null) {
                synchronized (AdEvent.class) {
                    if (instance == null) {
                        instance = new AdEvent();
                    }
                }
            }
            return instance;
        }

        // Decodes an obfuscated string literal.
        private static String decode(String s) {
            // Maps each char by its index modulo 4: indexes 0 to 2 are XORed with a fixed int and
            // the char cast keeps only the low 16 bits (for example 0x4a612 acts as 0xa612), and
            // index 3 is bitwise-inverted.
            StringBuilder builder = new StringBuilder();
            char[] chars = s.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                switch (i % 4) {
                    case 0:
                        builder.append((char) (chars[i] ^ 0x4a612));
                        break;
                    case 1:
                        builder.append((char) (chars[i] ^ 0x59c40482));
                        break;
                    case 2:
                        builder.append((char) (chars[i] ^ 0x6bb7e788));
                        break;
                    default:
                        builder.append((char) ~chars[i]);
                        break;
                }
            }
            return builder.toString();
        }
    }

    /**
     * Adapts a JSON string to JsonSerializable so that getType can pass it to AdEvent.add.
     */
    public static class JsonData implements JsonSerializable {

        public JSONObject json;

        private JsonData(String jsonStr) {
            // A parse failure is swallowed and leaves json null, so toJson can return null for
            // malformed input.
            try {
                json = new JSONObject(jsonStr);
            } catch (Throwable e) {

            }
        }

        /**
         * Always returns a wrapper, even for malformed text; the failure shows only as the null
         * json field.
         */
        public static JsonData parse(String jsonStr) {
            return create(jsonStr);
        }

        private static JsonData create(String jsonStr) {
            return new JsonData(jsonStr);
        }

        @Override
        public JSONObject toJson() {
            return json;
        }

        // Decodes an obfuscated string literal.
        private static String decode(String s) {
            // Same per-index transform as StatsCacheHolder.decode, with different constants.
            StringBuilder builder = new StringBuilder();
            char[] chars = s.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                switch (i % 4) {
                    case 0:
                        builder.append((char) (chars[i] ^ 0x4ecb0));
                        break;
                    case 1:
                        builder.append((char) (chars[i] ^ 0x59df4e47));
                        break;
                    case 2:
                        builder.append((char) (chars[i] ^ 0xae35f37c));
                        break;
                    default:
                        builder.append((char) ~chars[i]);
                        break;
                }
            }
            return builder.toString();
        }
    }

    /**
     * Holds the process-wide EventSender that getType uses for batched sends and for per-type
     * flushes.
     */
    public static class DataManagerHolder {

        private static volatile EventSender instance;

        public static EventSender getInstance() {
            if (instance == null) {
                synchronized (EventSender.class) {
                    if (instance == null) {
                        // Both the sender and its SQL store take whatever
                        // AppContextProvider.getContext() returns at first use, and that context
                        // stays fixed for the life of the singleton.
                        instance = new LocalEventSender(AppContextProvider.getContext(), new SqlCacheStore(AppContextProvider.getContext()));
                    }
                }
            }
            return instance;
        }

        // Decodes an obfuscated string literal.
        private static String decode(String s) {
            StringBuilder builder = new StringBuilder();
            char[] chars = s.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                switch (i % 4) {
                    case 0:
                        builder.append((char) (chars[i] ^ 0x51836));
                        break;
                    case 1:
                        builder.append((char) (chars[i] ^ 0x59edde66));
                        break;
                    case 2:
                        builder.append((char) (chars[i] ^ 0xe1b986c2));
                        break;
                    default:
                        builder.append((char) ~chars[i]);
                        break;
                }
            }
            return builder.toString();
        }
    }

    /**
     * Three independent cache workers: configCache queues CacheEntry items, while streamCache and
     * deferredCache queue AdEventItem items and differ in storage and load config.
     */
    public static class CacheHolder {

        private static volatile CacheWorker<CacheEntry> configCache;

        private static volatile CacheWorker<AdEventItem> streamCache;

        private static volatile CacheWorker<AdEventItem> deferredCache;

        public static CacheWorker<CacheEntry> getConfigCache() {
            if (configCache == null) {
                // All three getters lock on AppContextProvider.class, so building one cache blocks
                // the first-time creation of the others.
                synchronized (AppContextProvider.class) {
                    if (configCache == null) {
                        // The config worker gets AppContextProvider's handler and no upload
                        // request, unlike the event workers from createCache.
                        configCache = new CacheWorker<CacheEntry>(new DatabaseCacheStore(AppContextProvider.getContext()), AppContextProvider.getHandler(),
                                ((LoadConfig) null).defaultConfig(), createNetworkChecker());
                    }
                }
            }
            return configCache;
        }

        public static CacheWorker<AdEventItem> getDeferredCache() {
            if (deferredCache == null) {
                synchronized (AppContextProvider.class) {
                    if (deferredCache == null) {
                        // Same factory as streamCache, except isStream is false, which selects
                        // CacheSetting storage and alternateConfig.
                        deferredCache = createCache(decode("").intern(), decode("").intern(), false);
                    }
                }
            }
            return deferredCache;
        }

        public static CacheWorker<AdEventItem> getStreamCache() {
            if (streamCache == null) {
                synchronized (AppContextProvider.class) {
                    if (streamCache == null) {
                        streamCache = createCache(decode("").intern(), decode("").intern(), true);
                    }
                }
            }
            return streamCache;
        }

        /**
         * Each call makes a new callback, and canLoad checks network availability again on every
         * call instead of keeping an earlier answer.
         */
        private static LoadCallback createNetworkChecker() {
            return new LoadCallback() {
                @Override
                public boolean canLoad() {
                    return LocationStrategy.isNetworkAvailable(AppContextProvider.getContext());
                }

                // Decodes an obfuscated string literal.
                private String decode(String s) {
                    StringBuilder builder = new StringBuilder();
                    char[] chars = s.toCharArray();
                    for (int i = 0; i < chars.length; i++) {
                        switch (i % 4) {
                            case 0:
                                builder.append((char) (chars[i] ^ 0x4f955));
                                break;
                            case 1:
                                builder.append((char) (chars[i] ^ 0x59e0b35f));
                                break;
                            case 2:
                                builder.append((char) (chars[i] ^ 0xaeb59bed));
                                break;
                            default:
                                builder.append((char) ~chars[i]);
                                break;
                        }
                    }
                    return builder.toString();
                }
            };
        }

        /**
         * isStream picks the pairing: true gives CacheDataStore with defaultConfig, false gives
         * CacheSetting with alternateConfig. The same store, config and checker objects go to both
         * the UploadCacheRequest and the CacheWorker, so the worker and its uploader work on one
         * store.
         */
        public static CacheWorker<AdEventItem> createCache(String appId, String businessId, boolean isStream) {
            CacheDataStore store;
            LoadConfig config;
            if (isStream) {
                store = new CacheDataStore(AppContextProvider.getContext());
                config = ((LoadConfig) null).defaultConfig();
            } else {
                config = ((LoadConfig) null).alternateConfig();
                store = new CacheSetting(AppContextProvider.getContext());
            }
            LoadCallback checker = createNetworkChecker();
            UploadCacheRequest server = new UploadCacheRequest(appId, businessId, store, null, config, checker);
            // The worker gets a null handler here, whereas getConfigCache passes
            // AppContextProvider.getHandler().
            return new CacheWorker<AdEventItem>(store, null, config, checker, server);
        }

        // Decodes an obfuscated string literal.
        private static String decode(String s) {
            StringBuilder builder = new StringBuilder();
            char[] chars = s.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                switch (i % 4) {
                    case 0:
                        builder.append((char) (chars[i] ^ 0x3cf0e));
                        break;
                    case 1:
                        builder.append((char) (chars[i] ^ 0x5849cf42));
                        break;
                    case 2:
                        builder.append((char) (chars[i] ^ 0x1180d2b7));
                        break;
                    default:
                        builder.append((char) ~chars[i]);
                        break;
                }
            }
            return builder.toString();
        }
    }

    /**
     * Returns at once when there is no application context; otherwise it sends a fire-and-forget
     * signal and swallows any failure, including URI parsing.
     */
    public static void updateFlag(boolean flag) {
        if (AppContextProvider.getContext() == null) {
            return;
        }
        try {
            ContentResolver resolver = getResolver();
            if (resolver != null) {
                // The boolean travels as the text "true" or "false" after a fixed prefix.
                String flagState = decode("").intern() + String.valueOf(flag);
                resolver.getType(Uri.parse(getAuthorityUri() + decode("").intern() + flagState));
            }
        } catch (Throwable e) {

        }
    }

    /**
     * key is appended as raw text without MultiProcessCodec, so characters such as '?' or '#' in
     * it are read as URI syntax by Uri.parse.
     */
    public static void notifyKey(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        try {
            ContentResolver resolver = getResolver();
            if (resolver != null) {
                resolver.getType(Uri.parse(getAuthorityUri()
                        + decode("").intern() + decode("").intern() + key));
            }
        } catch (Throwable e) {

        }

    }

    /**
     * Checks for a context up front, like updateFlag; notifyRefresh has no such check and relies
     * on getResolver returning null.
     */
    public static void notifyUpdate() {
        if (AppContextProvider.getContext() == null) {
            return;
        }
        try {
            ContentResolver resolver = getResolver();
            if (resolver != null) {
                resolver.getType(Uri.parse(getAuthorityUri()
                        + decode("").intern()
                ));
            }
        } catch (Throwable e) {

        }
    }

    public static void notifyRefresh() {
        try {
            ContentResolver resolver = getResolver();
            if (resolver != null) {
                resolver.getType(Uri.parse(getAuthorityUri()
                        + decode("").intern()));
            }
        } catch (Throwable e) {

        }

    }

    /**
     * Returns null instead of throwing when there is no context or getContentResolver fails, which
     * is why every caller tests the result before use.
     */
    private static ContentResolver getResolver() {
        ContentResolver ret = null;
        try {
            Context context = AppContextProvider.getContext();
            if (context != null) {
                ret = context.getContentResolver();
            }
        } catch (Throwable e) {

        }
        return ret;
    }

    /**
     * Produces baseUri, a separator, a fixed segment and a second separator, so callers append
     * their command text directly after the trailing separator.
     */
    private static String getAuthorityUri() {
        String baseUri = MultiProcessConfig.baseUri;
        String separator = decode("").intern();
        return baseUri + separator
                + decode("").intern()
                + separator;
    }

    /**
     * The payload goes through MultiProcessCodec.encode; the getType branches undo this with
     * MultiProcessCodec.decode on the matching query parameter.
     */
    public static void notifyEncoded(String data) {
        if (TextUtils.isEmpty(data)) {
            return;
        }
        try {
            ContentResolver resolver = getResolver();
            if (resolver != null) {
                String encoded = MultiProcessCodec.encode(data);
                resolver.getType(Uri.parse(getAuthorityUri() + decode("").intern() + decode("").intern()
                        + encoded));
            }
        } catch (Throwable e) {

        }

    }

    /**
     * Unlike the other senders, this one logs before sending and logs the exception text on
     * failure instead of discarding it.
     */
    public static void notifyEvent(String event) {
        if (TextUtils.isEmpty(event)) {
            return;
        }
        String tag = decode("").intern();
        Watchdog.debug(tag, decode("").intern());
        try {
            ContentResolver resolver = getResolver();
            if (resolver != null) {
                String encoded = MultiProcessCodec.encode(event);
                resolver.getType(Uri.parse(getAuthorityUri() + decode("").intern() + decode("").intern()
                        + encoded));
            }
        } catch (Throwable e) {
            Watchdog.error(tag, decode("").intern() + e.toString());
        }

    }

    /**
     * Returns without sending on an empty type or an empty or null list.
     */
    public static void notifyList(String eventType, List<String> data, boolean isStream) {
        if (TextUtils.isEmpty(eventType) || data == null || data.isEmpty()) {
            return;
        }
        try {
            // Two layers of encoding: each item is encoded and followed by a separator, then the
            // joined text is encoded again. For items a and b the payload is
            // encode(encode(a)+sep+encode(b)+sep). getType reverses this by decoding once,
            // splitting, then decoding each piece.
            StringBuilder sb = new StringBuilder();
            for (String item : data) {
                sb.append(MultiProcessCodec.encode(item));
                sb.append(decode("").intern());
            }
            String encoded = MultiProcessCodec.encode(sb.toString());
            // isStream is sent as text and read back with Boolean.valueOf, which yields false for
            // anything but a case-insensitive "true", including a missing parameter.
            String data1 = decode("").intern() + eventType +
                    decode("").intern() + encoded +
                    decode("").intern() + String.valueOf(isStream);
            ContentResolver resolver = getResolver();
            if (resolver != null) {
                resolver.getType(Uri.parse(getAuthorityUri() +
                        decode("").intern() + data1));
            }
        } catch (Throwable e) {

        }
    }

    public static void notifyFlagged(String typeStr, boolean state) {
        if (TextUtils.isEmpty(typeStr)) {
            return;
        }
        try {
            ContentResolver resolver = getResolver();
            if (resolver != null) {
                // typeStr is encoded, while state stays plain text after its own separator, so
                // only the type part needs decoding on arrival.
                String encoded = MultiProcessCodec.encode(typeStr);
                String flagState = decode("").intern() + encoded
                        + decode("").intern() + String.valueOf(state);
                resolver.getType(Uri.parse(getAuthorityUri() + decode("").intern() + flagState));
            }
        } catch (Throwable e) {

        }
    }

    /**
     * Keeps the context it is given; the static helpers take their context from AppContextProvider
     * instead.
     */
    @Override
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Needs no setup, because the holders build their singletons on the first getType command that
     * uses them.
     */
    @Override
    public void onCreate() {

    }

    /**
     * Offers no rows to query, so every query returns null.
     */
    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        return null;
    }

    /**
     * Every path through this method returns null; the caller gets no data back, and the work
     * happens only as side effects on the shared singletons.
     */
    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        // The path must split into at least three pieces; otherwise the index access throws, and
        // this method does not catch it.
        String str = uri.getPath().split(decode("").intern())[2];
        if (decode("").intern().equals(str)) {
            Watchdog.debug(decode("").intern(), decode("").intern());
            CacheHolder.getConfigCache().start();
        } else if (decode("").intern().equals(str)) {
            Watchdog.debug(decode("").intern(), decode("").intern());
            // A missing or non-"true" parameter gives false, so the command falls back to starting
            // the deferred cache.
            Boolean isStream = Boolean.valueOf(uri.getQueryParameter(decode("").intern()));
            if (isStream) {
                CacheHolder.getStreamCache().start();
            } else {
                CacheHolder.getDeferredCache().start();
            }
        } else if (decode("").intern().equals(str)) {
            Watchdog.debug(decode("").intern(), decode("").intern());
            String encoded = uri.getQueryParameter(decode("").intern());
            String jsonStr = MultiProcessCodec.decode(encoded);
            // A payload that CacheEntry.parse cannot turn into an entry (null result) is dropped
            // without notice.
            CacheEntry item = CacheEntry.parse(jsonStr);
            if (item != null) {
                CacheHolder.getConfigCache().enqueue(item);
            }
        } else if (decode("").intern().equals(str)) {
            String streamVal = uri.getQueryParameter(decode("").intern());
            Boolean isStream = Boolean.valueOf(streamVal);
            String encoded = uri.getQueryParameter(decode("").intern());
            String jsonStr = MultiProcessCodec.decode(encoded);
            AdEventItem item = AdEventItem.parse(jsonStr);
            // An unparseable event is dropped; this early return gives the same null the method
            // returns at its end.
            if (item == null) {
                return null;
            } else if (isStream) {
                CacheHolder.getStreamCache().enqueue(item);
            } else {
                CacheHolder.getDeferredCache().enqueue(item);
            }
        } else if (decode("").intern().equals(str)) {
            // The whole batch branch is wrapped in a try, so a missing or undecodable list
            // parameter ends it without sending anything.
            try {
                String eventType = uri.getQueryParameter(decode("").intern());
                boolean isStream = Boolean.valueOf(uri.getQueryParameter(decode("").intern()));
                String str2 = uri.getQueryParameter(decode("").intern());
                String data = MultiProcessCodec.decode(str2);
                // String.split drops trailing empty strings, so the separator notifyList adds
                // after the last item leaves no empty element. Text made only of separators yields
                // a length of 0 and returns here.
                String[] list = data.split(decode("").intern());
                if (list.length <= 0) {
                    return null;
                }
                List<String> arrayList = new ArrayList<>();
                for (String temp : list) {
                    String s = MultiProcessCodec.decode(temp);
                    // Pieces that decode to empty text are skipped rather than sent.
                    if (!TextUtils.isEmpty(s)) {
                        arrayList.add(s);
                    }
                }
                EventSender manager = DataManagerHolder.getInstance();
                // Sends even when filtering removed every piece, in which case the list is empty.
                manager.sendEvents(eventType, arrayList, isStream);
            } catch (Throwable ex) {

            }
        } else if (decode("").intern().equals(str)) {
            // eventType is null when the parameter is absent, and that null is passed straight to
            // flushEvents.
            String eventType = uri.getQueryParameter(decode("").intern());
            DataManagerHolder.getInstance().flushEvents(eventType);
            Watchdog.debug(decode("").intern(), decode("").intern() + eventType);
        } else if (decode("").intern().equals(str)) {
            StatsCacheHolder.getInstance().flush();
        } else if (decode("").intern().equals(str)) {
            String p = uri.getQueryParameter(decode("").intern());
            String encoded = MultiProcessCodec.decode(p);
            // Only non-empty decoded text is wrapped; malformed JSON is still added, as a JsonData
            // whose json field is null.
            if (!TextUtils.isEmpty(encoded)) {
                JsonData jsonData = JsonData.parse(encoded);
                StatsCacheHolder.getInstance().add(jsonData);
            }
        }

        return null;
    }

    /**
     * Writes are not supported through this provider; insert, delete and update only return null
     * or zero.
     */
    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        return null;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    /**
     * Rebuilt on every call rather than cached.
     */
    @NonNull
    @Override
    public String getAuthority() {
        return decode("").intern();
    }

    // Decodes an obfuscated string literal.
    private static String decode(String s) {
        // Same per-index transform as StatsCacheHolder.decode, with this class's own constants.
        StringBuilder builder = new StringBuilder();
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    builder.append((char) (chars[i] ^ 0x35cb7));
                    break;
                case 1:
                    builder.append((char) (chars[i] ^ 0x58297e02));
                    break;
                case 2:
                    builder.append((char) (chars[i] ^ 0x4f016421));
                    break;
                default:
                    builder.append((char) ~chars[i]);
                    break;
            }
        }
        return builder.toString();
    }
}
