/*
 * Sends each URL as a network request on a background AsyncTask and keeps it in a CacheStore until
 * it succeeds or its retry budget runs out. sendEvents wraps every URL in a fresh PendingEvent.
 * flushEvents reloads the stored events off the main thread and replays them through the same
 * SendTask path. Each SendTask stores the event before its first attempt, fills in the URL
 * placeholders and waits for the response. It then deletes the entry on success or after the last
 * failure, and writes back the lowered count otherwise. Nothing is sent while
 * SdkStateManager.isActive() is false.
 */
package com.bytedance.sdk.openadsdk.cache4;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.core.AppContextProvider;
import com.bytedance.sdk.openadsdk.core.applist.SdkStateManager;
import com.bytedance.sdk.openadsdk.executor.ThreadPool;
import com.bytedance.sdk.openadsdk.net.ImageLoader;
import com.bytedance.sdk.openadsdk.utils.CollectionUtils;
import com.bytedance.sdk.openadsdk.utils.DeviceInfo2;
import com.bytedance.sdk.openadsdk.utils.Logger;
import com.bytedance.sdk.openadsdk.utils.NetworkUtils;

import app.net.request.RequestFuture;
import app.net.request.StringRequest;
import app.net.http.HttpResponse;

import java.util.List;
import java.util.Random;
import java.util.UUID;

public class LocalEventSender implements EventSender {
    /**
     * Holds pending events between attempts: SendTask inserts, updates and deletes entries, and
     * flushEvents reads all of them back.
     */
    private final CacheStore config;
    private final Context context;

    public LocalEventSender(Context context, CacheStore config) {
        this.context = context;
        this.config = config;
    }

    /**
     * Falls back to AppContextProvider when no context was given, so the connectivity check and
     * the request queue still get a context.
     */
    public Context getContext() {
        return this.context != null ? this.context : AppContextProvider.getContext();
    }

    /**
     * Starts one independent SendTask per URL; an empty list sends nothing.
     */
    @Override
    public void sendEvents(String tag, List<String> urls, boolean replaceDynamic) {
        if (!SdkStateManager.isActive()) return;
        if (CollectionUtils.isNotEmpty(urls)) {
            for (String url : urls) {
                // The id joins a random UUID with the current time in milliseconds, so URLs from
                // the same call still get distinct ids through their UUIDs.
                String id = UUID.randomUUID().toString() + decodeString("").intern() + System.currentTimeMillis();
                // The 5 is the same value that sendEvent compares getRetryCount() against to
                // decide whether the event must first be inserted into the store.
                PendingEvent event = new PendingEvent(id, url, replaceDynamic, 5);
                new SendTask(event, tag).executeOnExecutor(ThreadPool.getExecutor(), new Void[0]);
            }
        }
    }

    /**
     * The store is read on a pool thread, and the tasks are then started from a main-looper post,
     * because AsyncTask's execute methods are meant to run on the UI thread. The tag given here
     * replaces the tag each event was first sent with.
     */
    @Override
    public void flushEvents(String tag) {
        if (!SdkStateManager.isActive()) return;
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                List<PendingEvent> list = LocalEventSender.this.config.loadEntries();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        LocalEventSender.this.sendRecords(list, tag);
                    }
                });
            }
        }, 1);
    }

    @Override
    public void flushAll() {
        // do nothing
    }

    /**
     * Replays events that are already stored, which keep their saved retry counts. For example, an
     * event reloaded with count 2 gets at most two more attempts and is never inserted again.
     */
    private void sendRecords(List<PendingEvent> records, String method) {
        if (CollectionUtils.isNotEmpty(records)) {
            for (PendingEvent rec : records) {
                new SendTask(rec, method).executeOnExecutor(ThreadPool.getExecutor(), new Void[0]);
            }
        }
    }

    /**
     * Returns the shared NoOpEventSender rather than a LocalEventSender, so whatever goes through
     * it is never sent.
     */
    public static EventSender getDefault() {
        return NoOpEventSender.getInstance();
    }

    /**
     * An inner task that holds a reference to its outer LocalEventSender, which the lint
     * suppression accepts. It does all the network and store work for one PendingEvent off the
     * main thread.
     */
    @SuppressLint("StaticFieldLeak")
    public class SendTask extends AsyncTask {
        private final PendingEvent event;
        private final String tag;

        private SendTask(PendingEvent event, String tag) {
            this.event = event;
            this.tag = tag;
        }

        /**
         * The cast holds because every caller passes new Void[0] as the parameter array.
         */
        @Override
        public Object doInBackground(Object[] objects) {
            return sendEvent((Void[]) objects);
        }

        /**
         * Loops until the request succeeds, the count reaches zero, the task is cancelled or the
         * device is offline. Example starting at 5: the first pass inserts the entry, and a failed
         * request lowers the count to 4 and updates the store. The fifth failure lowers it to 0,
         * deletes the entry and returns, so at most five requests are made.
         */
        public Void sendEvent(Void... args) {
            if (!SdkStateManager.isActive()) return null;
            if (!isValidUrl(this.event.getUrl())) return null;
            // An event that is already at zero is only removed from the store, with no request.
            if (this.event.getRetryCount() == 0) {
                LocalEventSender.this.config.deleteEntry(this.event);
                return null;
            }
            // 每次失败递减剩余次数，直到发送成功或次数用完
            while (this.event.getRetryCount() > 0 && !isCancelled()) {
                try {
                    // Only a fresh event is inserted; reloaded events already have an entry, which
                    // gets updated instead.
                    if (this.event.getRetryCount() == 5) {
                        LocalEventSender.this.config.insertEntry(this.event);
                    }
                    // When offline the task returns without lowering the count, so the stored
                    // entry remains for a later flushEvents.
                    if (!NetworkUtils.isConnected(LocalEventSender.this.getContext())) return null;

                    // The static placeholders are always filled; the random and time placeholders
                    // are filled only when the event asked for them.
                    String url = replaceMacros(this.event.getUrl());
                    if (this.event.needsDynamicMacros()) {
                        url = replaceDynamicMacros(url);
                    }

                    // The request goes onto the shared queue and the future is then waited on, so
                    // this thread blocks until a response or a failure.
                    RequestFuture<String> future = RequestFuture.create();
                    StringRequest request = new StringRequest(0, url, future);
                    request.setRetryPolicy(ImageLoader.getInstance(LocalEventSender.this.getContext()).createRetryPolicy(10000))
                            .build(ImageLoader.getInstance(LocalEventSender.this.getContext()).getRequestQueue());

                    HttpResponse<String> resp = null;
                    // Any error while waiting leaves resp null, which is treated like an
                    // unsuccessful response.
                    try {
                        resp = future.getResult();
                    } catch (Throwable ignore) {
                    }

                    String TAG = decodeString("").intern();
                    try {
                        if (resp != null && resp.isSuccess()) {
                            LocalEventSender.this.config.deleteEntry(this.event);
                            if (Logger.isDebug()) {
                                Logger.debug(TAG, decodeString("").intern() + this.event.getUrl());
                            }
                            return null;
                        }
                        if (Logger.isDebug()) {
                            Logger.debug(TAG, decodeString("").intern() + this.event.getUrl());
                        }
                        // Each failure costs one retry, and the new count is saved below so that a
                        // reload resumes from it.
                        this.event.setRetryCount(this.event.getRetryCount() - 1);
                        if (this.event.getRetryCount() == 0) {
                            LocalEventSender.this.config.deleteEntry(this.event);
                            if (Logger.isDebug()) {
                                Logger.debug(TAG, decodeString("").intern() + this.event.getUrl());
                            }
                            return null;
                        }
                        LocalEventSender.this.config.updateEntry(this.event);
                    } catch (Throwable ignore) {
                    }
                    continue;
                } catch (Throwable ignore) {
                }
            }
            return null;
        }

        /**
         * Accepts only non-empty URLs that start with one of two fixed prefixes. Any other URL
         * ends the task without touching the store.
         */
        public boolean isValidUrl(String url) {
            return !TextUtils.isEmpty(url) && (url.startsWith(decodeString("").intern()) || url.startsWith(decodeString("").intern()));
        }

        /**
         * Replaces one placeholder with a fresh random long, which may be negative, and another
         * with the current time in milliseconds. On an exception the URL is returned with whatever
         * was replaced so far.
         */
        public String replaceDynamicMacros(String url) {
            if (!TextUtils.isEmpty(url)) {
                try {
                    Random random = new Random();
                    url = url.replace(decodeString("").intern(), String.valueOf(random.nextLong()));
                    url = url.replace(decodeString("").intern(), String.valueOf(System.currentTimeMillis()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return url;
        }

        /**
         * Fills three placeholder groups, each in two spellings. Both time spellings get the same
         * timestamp, the tag spellings get this.tag only when it is non-empty, and the device
         * spellings get DeviceInfo2.getInfo() only when that is non-empty.
         */
        private String replaceMacros(String url) {
            if (!TextUtils.isEmpty(url)) {
                String TS = decodeString("").intern();
                if (url.contains(TS) || url.contains(decodeString("").intern())) {
                    long now = System.currentTimeMillis();
                    url = url.replace(TS, String.valueOf(now)).replace(decodeString("").intern(), String.valueOf(now));
                }
                String LOGTAG = decodeString("").intern();
                if ((url.contains(LOGTAG) || url.contains(decodeString("").intern())) && !TextUtils.isEmpty(this.tag)) {
                    url = url.replace(LOGTAG, this.tag).replace(decodeString("").intern(), this.tag);
                }

                String info = DeviceInfo2.getInfo();
                String DEVICEINFO = decodeString("").intern();
                if ((url.contains(DEVICEINFO) || url.contains(decodeString("").intern())) && !TextUtils.isEmpty(info)) {
                    url = url.replace(DEVICEINFO, info).replace(decodeString("").intern(), info);
                }
            }
            return url;
        }

        /**
         * Uses the same per-position scheme as the outer helper, with its own three XOR keys.
         */
        private static String decodeString(String encoded) {
            StringBuilder decoded = new StringBuilder();
            char[] chars = encoded.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                switch (i % 4) {
                    case 0:
                        decoded.append((char) (chars[i] ^ 0x1fc6e));
                        break;
                    case 1:
                        decoded.append((char) (chars[i] ^ 0x5682b586));
                        break;
                    case 2:
                        decoded.append((char) (chars[i] ^ 0xdd1e9e00));
                        break;
                    default:
                        decoded.append((char) (~chars[i]));
                }
            }
            return decoded.toString();
        }
    }

    /**
     * These static accessors let outside code read the store and start replays without reaching
     * private members.
     */
    public static CacheStore getConfig(LocalEventSender sender) {
        return sender.config;
    }

    /**
     * The list is raw, so its elements must be PendingEvent objects or the loop in sendRecords
     * throws a ClassCastException.
     */
    public static void dispatchRecords(LocalEventSender sender, List records, String method) {
        sender.sendRecords(records, method);
    }

    /**
     * XORs chars at positions 0 to 2 of each group of four with fixed keys and inverts the char at
     * position 3.
     */
    private static String decodeString(String encoded) {
        StringBuilder decoded = new StringBuilder();
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    decoded.append((char) (chars[i] ^ 0x1947b));
                    break;
                case 1:
                    decoded.append((char) (chars[i] ^ 0x5659db04));
                    break;
                case 2:
                    decoded.append((char) (chars[i] ^ 0xecc51720));
                    break;
                default:
                    decoded.append((char) (~chars[i]));
            }
        }
        return decoded.toString();
    }
}
