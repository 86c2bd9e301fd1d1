/*
 * Runs cache items on a background AdLoadThread that the worker starts and feeds through an
 * Android Handler. start launches the thread once and binds a Handler to its looper, with the
 * thread as callback. It posts a message with what 5 before any item, and enqueue then posts each
 * item as a message with what 1, dropping items while not started. stop clears the started flag,
 * quits the thread and discards pending messages, and resume builds a fresh thread when the old
 * one has terminated before starting again. EntryCacheWorker and AdCacheWorker are lazily created
 * singletons whose start, enqueue and stop do nothing.
 */
package com.bytedance.sdk.openadsdk.cache;

import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;

import com.bytedance.sdk.openadsdk.stats.event.AdEvent;
import com.bytedance.sdk.openadsdk.core.CacheProvider;
import com.bytedance.sdk.openadsdk.core.SdkService;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 缓存执行者，将缓存项交给后台线程处理
 * @param <T> {@link CacheItem}
 */
public class CacheWorker<T extends CacheItem> implements SdkService {

    private AdLoadThread<T> worker;
    private Handler handler;
    /**
     * This flag guards start and enqueue. It is set only after the Handler is assigned, so the
     * atomic write and read make the handler visible to any enqueue that sees true.
     */
    private AtomicBoolean started;

    public static EntryCacheWorker getEntryWorker() {
        return EntryCacheWorker.getInstance();
    }

    public static AdCacheWorker getAdWorker() {
        return AdCacheWorker.getInstance();
    }

    public CacheWorker(CacheStore<T> store,
                       CacheProvider<T> provider,
                       AdLoadThread.LoadConfig config,
                       AdLoadThread.LoadCallback callback) {
        this.worker = new AdLoadThread<>(store, provider, config, callback);
        this.started = new AtomicBoolean(false);
    }

    /**
     * synchronized, so two callers cannot both start the same thread. It returns early if the
     * worker is already started or if the thread already has a looper.
     */
    public synchronized void start() {
        if (this.started != null && this.started.get()) {
            return;
        }
        if (worker.getLooper() != null) {
            return;
        }
        if (started != null && !started.get()) {
            this.worker.start();
            // The Handler is built on the worker's looper, so every message is handled on that
            // thread, by the worker itself as Handler.Callback.
            handler = new Handler(this.worker.getLooper(), this.worker);
            Message msg = handler.obtainMessage();
            // Message 5 is queued before started becomes true, so it is handled ahead of any item
            // posted by enqueue.
            msg.what = 5;
            handler.sendMessage(msg);
            started.set(true);
        }
    }

    /**
     * Items posted before start, or after stop, are dropped without notice.
     */
    public void enqueue(@NonNull T cacheItem) {
        if (!this.started.get()) {
            return;
        }
        Message msg = handler.obtainMessage();
        msg.what = 1;
        msg.obj = cacheItem;
        handler.sendMessage(msg);
    }

    public void stop() {
        this.started.set(false);
        this.worker.quit();
        // removeCallbacksAndMessages(null) removes every pending message and callback of this
        // handler, so queued items not yet handled are lost.
        this.handler.removeCallbacksAndMessages(null);
    }

    /** Starts again after a stop, on a new thread when the old one has ended. */
    @Override
    public synchronized void resume() {
        // A Java Thread can be started only once, so a terminated thread is replaced by a new one
        // built from the old thread's store, loader, config and policy.
        if (worker != null && worker.getState() == Thread.State.TERMINATED) {
            worker = new AdLoadThread<>(worker.store, worker.loader, worker.config, worker.policy);
        }
        start();
    }

    /**
     * Leaves worker, handler and started unset. The singleton subclasses use this constructor;
     * resume on them finds no worker and calls their empty start.
     */
    public CacheWorker() {
    }

    public CacheWorker(CacheStore<T> store,
                CacheProvider<T> provider,
                AdLoadThread.LoadConfig config,
                AdLoadThread.LoadCallback callback,
                AdLoadThread<T> worker) {
        this.worker = worker;
        this.started = new AtomicBoolean(false);
    }

    public static class EntryCacheWorker extends CacheWorker<CacheEntry> {

        /**
         * volatile makes the double-checked lock in getInstance publish a fully built instance to
         * other threads.
         */
        private static volatile EntryCacheWorker instance = null;

        public static EntryCacheWorker getInstance() {
            if (instance == null) {
                synchronized (EntryCacheWorker.class) {
                    if (instance == null) {
                        instance = new EntryCacheWorker();
                    }
                }
            }
            return instance;
        }

        /**
         * Empty, so on this singleton start, enqueue and stop have no effect, and items passed to
         * it are discarded.
         */
        @Override
        public synchronized void start() {

        }

        @Override
        public void enqueue(@NonNull CacheEntry cacheItem) {

        }

        @Override
        public void stop() {

        }

        private static String decodeString(String text) {
            StringBuilder builder = new StringBuilder();
            char[] chars = text.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                switch (i % 4) {
                    case 0:
                        builder.append((char) (chars[i]     ^ 0x0004b7a8));
                        break;
                    case 1:
                        builder.append((char) (chars[i]     ^ 0x59c637af));
                        break;
                    case 2:
                        builder.append((char) (chars[i]     ^ 0x6db0829a));
                        break;
                    default:
                        builder.append((char) ~(chars[i]));
                        break;
                }
            }
            return builder.toString();
        }
    }

    public static class AdCacheWorker extends CacheWorker<AdEvent.AdEventItem> {

        private static volatile AdCacheWorker instance = null;

        public static AdCacheWorker getInstance() {
            if (instance == null) {
                synchronized (AdCacheWorker.class) {
                    if (instance == null) {
                        instance = new AdCacheWorker();
                    }
                }
            }
            return instance;
        }

        /**
         * Empty like EntryCacheWorker, so items enqueued on this singleton are discarded.
         */
        @Override
        public synchronized void start() {

        }

        @Override
        public void enqueue(@NonNull AdEvent.AdEventItem cacheItem) {

        }

        @Override
        public void stop() {

        }

        private static String decodeString(String text) {
            StringBuilder builder = new StringBuilder();
            char[] chars = text.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                switch (i % 4) {
                    case 0:
                        builder.append((char) (chars[i]     ^ 0x00039d04));
                        break;
                    case 1:
                        builder.append((char) (chars[i]     ^ 0x583a6207));
                        break;
                    case 2:
                        builder.append((char) (chars[i]     ^ 0xdc8c0b93));
                        break;
                    default:
                        builder.append((char) ~(chars[i]));
                        break;
                }
            }
            return builder.toString();
        }
    }
    private static String decodeString(String text) {
        StringBuilder builder = new StringBuilder();
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    builder.append((char) (chars[i]     ^ 0x00032faa));
                    break;
                case 1:
                    builder.append((char) (chars[i]     ^ 0x5811045d));
                    break;
                case 2:
                    builder.append((char) (chars[i]     ^ 0xec067e85));
                    break;
                default:
                    builder.append((char) ~(chars[i]));
                    break;
            }
        }
        return builder.toString();
    }
}
