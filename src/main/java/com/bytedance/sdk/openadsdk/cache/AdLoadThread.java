/*
 * Runs a background looper thread that stores each incoming cache item, keeps an in-memory pending
 * list, and uploads it through a CacheProvider once the list reaches a size or age limit. All work
 * arrives as handler messages: 5 starts from stored state, 1 adds an item, 2 and 3 are delayed
 * check and idle ticks, and 4 is a backoff upload. A 509 result switches to a backoff mode,
 * persisted in the store along with a retry counter. In backoff, pending items are dropped and
 * stored items are re-read after a growing delay. The handler exists only after onLooperPrepared,
 * so messages must be sent after the thread starts.
 */
package com.bytedance.sdk.openadsdk.cache;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.bytedance.sdk.openadsdk.core.AppContextProvider;
import com.bytedance.sdk.openadsdk.core.CacheProvider;
import com.bytedance.sdk.openadsdk.utils.CollectionUtils;
import com.bytedance.sdk.openadsdk.utils.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * 在后台线程中缓存条目并分批提交，失败时按策略延迟重试
 * @param <T> 条目类型
 */
public class AdLoadThread<T extends CacheItem> extends HandlerThread implements Handler.Callback {
    public static String threadName = "";
    public static String logTag = "";
    public final LoadConfig config;
    public final LoadCallback policy;
    public final CacheStore<T> store;
    public CacheProvider<T> loader;
    /**
     * Created in onLooperPrepared and null before the looper runs, so every sendDelayed or
     * removeMessages call depends on the thread having started.
     */
    public Handler handler;
    /**
     * Items waiting for the next upload. Each one is also in the store, so clearing this list
     * alone does not lose them.
     */
    public final List<T> pending;
    /**
     * Time of the last completed upload or empty check; shouldFlush compares it with maxAgeMillis.
     */
    public long lastLoadTime;
    public boolean batchMode;
    /**
     * True while in backoff: new items are only stored, ticks 2 and 3 do nothing, and uploads
     * happen only through message 4. Mirrored to the store by setEnabled.
     */
    public boolean exhausted;
    /**
     * Count of repeated 509 results in backoff, mirrored to the store by setCounter; it scales
     * computeDelay.
     */
    public int retryCount;

    public AdLoadThread(String eventType, String tag, CacheStore<T> store, CacheProvider<T> loader, LoadConfig config, LoadCallback policy) {
        super(decodeString("").intern() + eventType);
        this.logTag = tag;
        this.config = config;
        this.policy = policy;
        this.store = store;
        this.loader = loader;
        this.pending = Collections.synchronizedList(new LinkedList<T>());
        this.batchMode = false;
    }

    /**
     * Same as the other constructor, but names the thread from the static threadName and leaves
     * logTag unchanged.
     */
    public AdLoadThread(CacheStore<T> store, CacheProvider<T> loader, LoadConfig config, LoadCallback policy) {
        super(decodeString("").intern() + threadName);
        this.config = config;
        this.policy = policy;
        this.store = store;
        this.loader = loader;
        this.pending = Collections.synchronizedList(new LinkedList<T>());
        this.batchMode = false;
    }

    /**
     * Restores backoff state from the store. In backoff it waits for a delayed message 4;
     * otherwise it merges stored items into pending and tries an upload at once.
     */
    private void onStartMessage() {
        store.reportMetrics(config.pageSize, config.expiryMillis);
        exhausted = store.isEnabled();
        retryCount = store.count();
        if (exhausted) {
            log(decodeString("").intern() + retryCount);
            scheduleNextLoad();
        } else {
            List<T> queryEvents = store.queryEvents(100, decodeString("").intern());
            mergeNewItems(queryEvents);
            log(decodeString("").intern());
            log(decodeString("").intern() + pending.size());
            processPending();
        }
    }

    /**
     * Adds only items whose key is not already pending, so nothing already queued is queued twice;
     * keys repeated within queryEvents itself are not filtered. Any exception is swallowed,
     * leaving pending partly merged.
     */
    private void mergeNewItems(List<T> queryEvents) {
        try {
            if (null == queryEvents || queryEvents.size() == 0) {
                log(decodeString("").intern());
                return;
            }
            Set<String> collect = new HashSet<>();
            for (T cacheItem: pending) {
                collect.add(cacheItem.getKey());
            }

            for (T cacheItem: queryEvents) {
                if (!collect.contains(cacheItem.getKey())) {
                    pending.add(cacheItem);
                }
            }
        } catch (Exception e) {
        }
    }

    private void onIdleTick() {
        if (exhausted) {
            return;
        }
        log(decodeString("").intern());
        processPending();
    }

    private void onCheckTick() {
        if (exhausted) {
            return;
        }
        log(decodeString("").intern());
        processPending();
    }

    /**
     * Cancels both tick messages first, so at most one of them is queued after this call. A null
     * result, which evaluate returns when there is no loader, schedules nothing. A 509 enters
     * backoff. A success or a retryable result deletes the items from the store and starts a new
     * cycle.
     */
    private void processPending() {
        handler.removeMessages(3);
        handler.removeMessages(2);
        if (CollectionUtils.isEmpty(pending)) {
            lastLoadTime = System.currentTimeMillis();
            scheduleCheck();
            return;
        }
        if (!policy.canLoad()) {
            log(decodeString("").intern());
            scheduleTimeout();
            return;
        }
        LoadResult loadResult = evaluate(pending);
        if (loadResult != null) {
            if (loadResult.success) {
                log(decodeString("").intern());
                flushPending();
                restartCycle();
            } else if (isRateLimited(loadResult)) {
                log(decodeString("").intern());
                stopAndReport();
            } else if (shouldRetry(loadResult)) {
                flushPending();
                restartCycle();
            } else if (!exhausted) {
                if (!batchMode) {
                    scheduleTimeout();
                    log(decodeString("").intern());
                } else {
                    stopBatch();
                }
            }
        }
    }

    private void restartCycle() {
        lastLoadTime = System.currentTimeMillis();
        reset();
        scheduleCheck();
    }

    private void flushPending() {
        log(decodeString("").intern());
        store.deleteAll(pending);
        pending.clear();
    }

    private void scheduleNextLoad() {
        long delay = computeDelay();
        sendDelayed(4, delay);
    }


    private void scheduleTimeout() {
        long timeout = config.idleTimeout;
        sendDelayed(3, timeout);
    }

    private void scheduleCheck() {
        long interval = config.maxAgeMillis;
        sendDelayed(2, interval);
    }

    /**
     * Enters backoff. The flag is persisted and pending is emptied, while the stored rows stay for
     * onLoadRequest to read; both ticks are replaced by a delayed message 4.
     */
    private void stopAndReport() {
        exhausted = true;
        store.setEnabled(true);
        pending.clear();
        handler.removeMessages(3);
        handler.removeMessages(2);
        scheduleNextLoad();
    }

    private void stopBatch() {
        exhausted = true;
        store.setEnabled(true);
        pending.clear();
        handler.removeMessages(3);
        handler.removeMessages(2);
        scheduleNextLoad();
    }

    /**
     * Cycles through 1x, 2x and 3x the base delay. With the default 300000 ms, retryCount 0 gives
     * 300000, 1 gives 600000, 2 gives 900000 and 3 wraps back to 300000.
     */
    private long computeDelay() {
        long base = config.retryDelayMillis;
        return base * ((retryCount % 3) + 1);
    }

    /**
     * With defaultConfig's maxItems of 1, every added item triggers an upload; with
     * alternateConfig it waits for 3 items, unless 120000 ms have passed since lastLoadTime.
     */
    private boolean shouldFlush() {
        if (exhausted) {
            return false;
        }
        boolean overLimit = pending.size() >= config.maxItems;
        long elapsed = System.currentTimeMillis() - lastLoadTime;
        boolean expired = elapsed >= config.maxAgeMillis;
        return overLimit || expired;
    }

    /**
     * Leaves backoff, clearing the persisted flag and counter and any queued message 4.
     */
    private void reset() {
        exhausted = false;
        store.setEnabled(false);
        retryCount = 0;
        store.setCounter(0);
        handler.removeMessages(4);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                onItemReceived((T) msg.obj);
                break;
            case 2:
                onCheckTick();
                break;
            case 3:
                onIdleTick();
                break;
            case 4:
                onLoadRequest();
                break;
            case 5:
                onStartMessage();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Runs on the new thread before its loop starts; the handler binds to this looper, so
     * handleMessage calls run one at a time here.
     */
    @Override
    public void onLooperPrepared() {
        lastLoadTime = System.currentTimeMillis();
        handler = new Handler(getLooper(), this);
    }

    /**
     * Acts only in batch mode and above 100 items. It drops the oldest items from both the list
     * and the store so that 75 remain; for 130 items, trim is 55.
     */
    private void trimToLimit(List<T> batch) {
        if (!batchMode || batch == null) {
            return;
        }
        if (batch.size() <= 100) {
            log(decodeString("").intern() + batch.size() + decodeString("").intern());
            return;
        }
        int trim = (int) (batch.size() - 75.0F);
        log(decodeString("").intern() + batch.size() + decodeString("").intern() + trim);
        List<T> removeList = new ArrayList<>();
        for (int i = 0; i < trim; i++) {
            removeList.add(batch.get(i));
        }
        batch.removeAll(removeList);
        store.deleteAll(removeList);
        log(decodeString("").intern() + batch.size());
    }

    /**
     * Backoff upload. A refusal from policy retries after idleTimeout, and an empty result from
     * the store ends backoff.
     */
    private void onLoadRequest() {
        if (!policy.canLoad()) {
            long delay = config.idleTimeout;
            sendDelayed(4, delay);
            log(decodeString("").intern());
            return;
        }
        List<T> batch = store.queryEvents(100, decodeString("").intern());
        trimToLimit(batch);
        if (CollectionUtils.isEmpty(batch)) {
            log(decodeString("").intern());
            reset();
            scheduleCheck();
            return;
        }
        LoadResult result = evaluate(batch);
        if (result != null) {
            if (result.success) {
                log(decodeString("").intern());
                store.deleteAll(batch);
                restartCycle();
            } else if (isRateLimited(result)) {
                retryCount++;
                store.setCounter(retryCount);
                store.deleteAndReport(batch, config.pageSize, config.expiryMillis);
                scheduleNextLoad();
                log(decodeString("").intern() + retryCount);
            } else if (shouldRetry(result)) {
                store.deleteAll(batch);
                restartCycle();
            } else if (!batchMode) {
                scheduleTimeout();
                log(decodeString("").intern());
            } else {
                retryCount++;
                store.setCounter(retryCount);
                store.deleteAndReport(batch, config.pageSize, config.expiryMillis);
                stopBatch();
            }
        }
    }

    /**
     * Returns null when no loader is set, even after AppContextProvider.init(); callers then
     * schedule nothing further.
     */
    public LoadResult evaluate(List<T> batch) {
        if (loader == null) {
            AppContextProvider.init();
        }
        if (loader == null) {
            return null;
        }
        return loader.load(batch);
    }

    /**
     * The item is stored even in backoff, so a later onLoadRequest can pick it up. Outside backoff
     * it is also queued and flushed if shouldFlush allows.
     */
    private void onItemReceived(T item) {
        trimToLimit(pending);
        store.insert(item);
        log(decodeString("").intern());
        if (exhausted) {
            return;
        }
        log(decodeString("").intern());
        pending.add(item);
        if (shouldFlush()) {
            log(decodeString("").intern());
            processPending();
        }
    }

    /**
     * Error code 509 is the only result that starts or extends backoff.
     */
    private static boolean isRateLimited(LoadResult loadResult) {
        return loadResult.errorCode == 509;
    }

    private static boolean shouldRetry(LoadResult loadResult) {
        return loadResult.retryable;
    }

    /**
     * Uses the handler, so it must only be called after onLooperPrepared.
     */
    private void sendDelayed(int what, long delay) {
        Message message = handler.obtainMessage();
        message.what = what;
        handler.sendMessageDelayed(message, delay);
    }

    private void log(String message) {
        Logger.log(logTag, message);
    }

    // 按字符位置轮换异或还原字符串
    private static String decodeString(String s) {
        StringBuilder builder = new StringBuilder();
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            switch (i % 4) {
                case 0:
                    builder.append((char) (cs[i] ^ 0x2fd86));
                    break;
                case 1:
                    builder.append((char) (cs[i] ^ 0x56d9a6a9));
                    break;
                case 2:
                    builder.append((char) (cs[i] ^ 0x156487c3));
                    break;
                default:
                    builder.append((char) ~cs[i]);
                    break;
            }
        }
        return builder.toString();
    }

    /**
     * Timing and size limits. maxAgeMillis is both the flush age in shouldFlush and the check tick
     * interval.
     */
    public static class LoadConfig {
        public final int maxItems;
        public final long maxAgeMillis;
        public final long idleTimeout;
        public final int pageSize;
        public final long expiryMillis;
        public final long retryDelayMillis;

        public LoadConfig(int maxItems, long maxAgeMillis, long idleTimeout, int pageSize, long expiryMillis, long retryDelayMillis) {
            this.maxItems = maxItems;
            this.maxAgeMillis = maxAgeMillis;
            this.idleTimeout = idleTimeout;
            this.pageSize = pageSize;
            this.expiryMillis = expiryMillis;
            this.retryDelayMillis = retryDelayMillis;
        }

        /**
         * Values in ms: 2 min maximum age, 15 s idle retry, 48 h expiry and 5 min base backoff.
         */
        public static LoadConfig defaultConfig() {
            return new LoadConfig(1, 120000L, 15000L, 5, 172800000L, 300000L);
        }

        public static LoadConfig alternateConfig() {
            return new LoadConfig(3, 120000L, 15000L, 5, 172800000L, 300000L);
        }
    }

    /**
     * Checked before each upload attempt; false postpones the attempt by idleTimeout.
     */
    public interface LoadCallback {
        boolean canLoad();
    }
}
