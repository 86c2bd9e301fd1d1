/*
 * Runs a background preload queue for video data behind a local proxy. A lazily built singleton
 * sets up a size-capped disk cache, configures SdkConfig and ProxyServer, and starts a single
 * CacheWorker thread. Callers pass VideoCacheRequest objects to enqueue, which puts them on an
 * incoming queue under the worker's monitor and wakes the worker. The worker turns each request
 * into a CacheTask holding a key, URL array, size limit and alias, runs it by action code against
 * ProxyServer, and recycles it into a small pool. buildProxyUrl picks its key by the same rule
 * (alias when present, else the URL), so the proxy URL and the preload share one key.
 */
package com.bytedance.sdk.openadsdk.videocache;

import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.core.AppContextProvider;
import com.bytedance.sdk.openadsdk.utils.Logger;
import com.bytedance.sdk.openadsdk.videocache.CellProvider;
import com.bytedance.sdk.openadsdk.videocache.ProxyServer;
import com.bytedance.sdk.openadsdk.proxy.SdkConfig;
import com.bytedance.sdk.openadsdk.videocache.cache.CellMonitor;
import com.bytedance.sdk.openadsdk.network.utils.NetworkUtils;
import com.bytedance.sdk.openadsdk.network.utils.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class VideoCacheManager {
    public static final boolean DEBUG = Logger.isDebug();
    private HashMap<String, Boolean> cacheFlags = new HashMap<String, Boolean>();
    /**
     * Set by initCache; once it is non-null, initCache returns true without doing anything else.
     */
    private CacheWorker worker;

    /**
     * Maps each character by its position modulo four: positions 0 to 2 are XORed with one of
     * three fixed constants and cut to a char, and position 3 is bitwise complemented. The output
     * has the same length as the input.
     */
    private static String decodeText(String text) {
        StringBuilder sb = new StringBuilder();
        char[] charArray = text.toCharArray();
        int charArrayIndex = 0;

        while (charArrayIndex < charArray.length) {

            switch (charArrayIndex % 4) {
                case 0:
                    sb.append((char) (charArray[charArrayIndex] ^ 0x46ead));
                    break;
                case 1:
                    sb.append((char) (charArray[charArrayIndex] ^ 0x588c26ab));
                    break;
                case 2:
                    sb.append((char) (charArray[charArrayIndex] ^ 0xea73f3a5));
                    break;
                default:
                    sb.append((char) (~charArray[charArrayIndex]));
                    break;
            }

            charArrayIndex++;
        }

        return sb.toString();
    }

    /**
     * Lazy-holder singleton. The JVM initialises this class, and so builds the one
     * VideoCacheManager and runs initCache, on first use, and class-initialisation locking makes
     * that happen only once.
     */
    public static class InstanceHolder {
        private static final VideoCacheManager instance = new VideoCacheManager();

        public static VideoCacheManager getInstance() {
            return instance;
        }

        /**
         * Same position-based character mapping as the outer decodeText, with its own three XOR
         * constants.
         */
        private static String decodeText(String text) {
            StringBuilder sb = new StringBuilder();
            char[] charArray = text.toCharArray();
            int charArrayIndex = 0;

            while (charArrayIndex < charArray.length) {

                switch (charArrayIndex % 4) {
                    case 0:
                        sb.append((char) (charArray[charArrayIndex] ^ 0x3e0ba));
                        break;
                    case 1:
                        sb.append((char) (charArray[charArrayIndex] ^ 0x58558e65));
                        break;
                    case 2:
                        sb.append((char) (charArray[charArrayIndex] ^ 0x42d3119a));
                        break;
                    default:
                        sb.append((char) (~charArray[charArrayIndex]));
                        break;
                }

                charArrayIndex++;
            }

            return sb.toString();
        }

    }

    /**
     * Returns null when storage is not mounted, or when the CellMonitor constructor throws
     * IOException (the trace is printed). Otherwise the engine sits in a directory built by
     * StorageUtils.getCustomDir under the app cache dir, created if absent, and is capped at 100 *
     * 1024 * 1024 = 104,857,600.
     */
    private static CellMonitor createCacheEngine() {
        if (StorageUtils.isStorageMounted()) {
            File rootDir = StorageUtils.getCustomDir(StorageUtils.getAppCacheDir(), decodeText("").intern());
            File targetDir = new File(rootDir.getPath());
            if (!targetDir.exists()) {
                targetDir.mkdirs();
            }
            CellMonitor engine = null;
            try {
                engine = new CellMonitor(targetDir);
                engine.setMaxSize(100 * 1024 * 1024L);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return engine;
        }
        return null;
    }

    public static VideoCacheManager getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * Tries to initialise at construction. A failure here is not final, because enqueue calls
     * initCache again.
     */
    private VideoCacheManager() {
        initCache();
    }

    /**
     * The engine is built first so that a null engine returns false before any global setting is
     * touched. Next come the SdkConfig flags and mode, CellProvider init, the worker start,
     * SdkConfig.init with the engine and app context, and the ProxyServer timeouts. Any exception
     * in that block returns false, and the max preload size is set only after the block succeeds.
     */
    public boolean initCache() {
        if (worker != null) return true;

        CellMonitor engine = createCacheEngine();
        if (engine == null) return false;// 创建缓存Engine失败

        SdkConfig.setForegroundEnabled(true);
        SdkConfig.setPreloadEnabled(true);
        SdkConfig.setMode(1);

        CellProvider.getInstance().init();

        try {
            //启动下载线程
            worker = new CacheWorker();

            worker.setName(decodeText("").intern());

            worker.start();
            SdkConfig.init(engine, AppContextProvider.getContext());//配置SDK
            ProxyServer.getInstance().setTimeouts(30 * 1000, 30 * 1000, 30 * 1000);// 下载VideoCache预缓存的超时时间
        } catch (Exception e) {
            return false;
        }
        // 10 * 1024 * 1024 - 1 = 10,485,759, one below 10 * 1024 * 1024.
        ProxyServer.getInstance().setMaxPreloadSize(10 * 1024 * 1024 - 1);
        return true;
    }

    /**
     * Calls initCache on every request, so a manager that failed to initialise earlier retries
     * here. If it still cannot, it returns false and drops the request. Otherwise it queues a
     * preload task (action 0) and returns true without waiting for any download.
     */
    public boolean enqueue(VideoCacheRequest videoCacheRequest) {
        if (initCache()) {
            worker.enqueueRequest(videoCacheRequest);
            return true;
        }
        return false;
    }

    /**
     * 内部将会检查videoCacheRequest为空的情况
     *
     * @param videoCacheRequest
     * @return
     */
    public String buildProxyUrl(VideoCacheRequest videoCacheRequest) {
        if (videoCacheRequest == null) {
            return null;
        }
        final boolean hasAlias = !TextUtils.isEmpty(videoCacheRequest.alias);
        String keyUrl = hasAlias ? videoCacheRequest.alias : videoCacheRequest.url;
        return CellProvider.getInstance().getProxyUrl(false, hasAlias, keyUrl, videoCacheRequest.url);
    }

    /**
     * Single consumer thread with a two-stage flow under its own monitor. submit adds raw tasks to
     * incomingQueue and notifies. run moves them into taskQueue as filled-in tasks, executes each,
     * recycles it, then waits for the next notify.
     */
    public class CacheWorker extends Thread {
        /**
         * Cleared only by action 4 and read once per pass of run.
         */
        private boolean running = true;
        /**
         * Holds at most 10 recycled tasks; offer on a full pool returns false and that task is
         * left for garbage collection. It is an ArrayBlockingQueue because obtainTask polls it on
         * the caller's thread, outside the monitor.
         */
        private final Queue<CacheTask> pool = new ArrayBlockingQueue<CacheTask>(10);
        /**
         * Ready-to-run tasks, filled only by drainIncoming while run holds the monitor.
         */
        private Queue<CacheTask> taskQueue = new LinkedBlockingQueue<CacheTask>();
        /**
         * Tasks from submit that still carry their VideoCacheRequest and have only action and
         * request set.
         */
        private Queue<CacheTask> incomingQueue = new LinkedBlockingQueue<CacheTask>();

        /**
         * Reusable unit of work. drainIncoming fills urls, cacheKey, sizeLimit and alias from
         * request, then clears request.
         */
        public class CacheTask {
            public String[] urls;
            public String cacheKey;
            /**
             * In run, 0 preloads, 1 cancels one key, 2 cancels all, 3 cancels all and clears the
             * memory and disk caches, and 4 cancels all and ends the loop. -1 is set by recycle,
             * and any other value does nothing.
             */
            public int action;
            public int sizeLimit;       //需要缓存的大小
            public String alias;        //供缓存使用的alias
            public VideoCacheRequest request;

            /**
             * Same position-based character mapping as the outer decodeText, with its own three
             * XOR constants.
             */
            private static String decodeText(String text) {
                StringBuilder sb = new StringBuilder();
                char[] charArray = text.toCharArray();
                int charArrayIndex = 0;

                while (charArrayIndex < charArray.length) {

                    switch (charArrayIndex % 4) {
                        case 0:
                            sb.append((char) (charArray[charArrayIndex] ^ 0x5354c));
                            break;
                        case 1:
                            sb.append((char) (charArray[charArrayIndex] ^ 0x59faf9c5));
                            break;
                        case 2:
                            sb.append((char) (charArray[charArrayIndex] ^ 0x14b216a9));
                            break;
                        default:
                            sb.append((char) (~charArray[charArrayIndex]));
                            break;
                    }

                    charArrayIndex++;
                }

                return sb.toString();
            }
        }

        /**
         * Same position-based character mapping as the outer decodeText, with its own three XOR
         * constants.
         */
        private static String decodeText(String text) {
            StringBuilder sb = new StringBuilder();
            char[] charArray = text.toCharArray();
            int charArrayIndex = 0;

            while (charArrayIndex < charArray.length) {

                switch (charArrayIndex % 4) {
                    case 0:
                        sb.append((char) (charArray[charArrayIndex] ^ 0x437b0));
                        break;
                    case 1:
                        sb.append((char) (charArray[charArrayIndex] ^ 0x5872b103));
                        break;
                    case 2:
                        sb.append((char) (charArray[charArrayIndex] ^ 0x87229c9e));
                        break;
                    default:
                        sb.append((char) (~charArray[charArrayIndex]));
                        break;
                }

                charArrayIndex++;
            }

            return sb.toString();
        }

        private void checkLock() {
        }

        private void checkState() {
        }

        /**
         * Logs the pool size, then reuses a pooled task or allocates a new one. Only action and
         * request are set; the other fields keep stale or null values until drainIncoming
         * overwrites them.
         */
        private CacheTask obtainTask(int action, VideoCacheRequest request) {
            checkLock();
            String message = decodeText("").intern() + pool.size();
            Logger.debug(decodeText("").intern(), message);
            CacheTask task = pool.poll();
            if (task == null) {
                task = new CacheTask();
            }
            task.action = action;
            task.request = request;
            return task;
        }

        /**
         * Synchronized, so the add and notify happen under the monitor run waits on. run keeps
         * that monitor until it calls wait, so a task cannot arrive between run's queue checks and
         * its wait and go unnoticed.
         */
        private synchronized void submit(CacheTask msg) {
            checkLock();
            incomingQueue.add(msg);
            notify();
        }

        public void enqueueRequest(VideoCacheRequest request) {
            // 0 为预加载任务
            CacheTask task = obtainTask(0, request);
            submit(task);
        }

        /**
         * Only called from drainIncoming inside run's synchronized block, which is why notify is
         * legal here. A null task is ignored.
         */
        private void enqueueTask(CacheTask task) {
            checkState();
            if (task == null) {
                return;
            }
            taskQueue.offer(task);
            notify();
        }

        private void drainIncoming() {
            checkState();
            CacheTask incomingTask = null;
            while ((incomingTask = incomingQueue.poll()) != null) {
                final VideoCacheRequest videoRequest = incomingTask.request;
                final CacheTask outgoingTask = incomingTask;
                // incoming task -> outgoing task
                outgoingTask.cacheKey = videoRequest.url;
                outgoingTask.urls = new String[] { videoRequest.url };
                outgoingTask.sizeLimit = videoRequest.sizeLimit;
                outgoingTask.alias = videoRequest.alias;
                // cacheKey starts as the URL and is replaced when the alias is non-empty. request
                // must still be set here, because it is cleared only on the next line.
                if (!TextUtils.isEmpty(outgoingTask.alias)) {// 有alias的时候attach alias
                    outgoingTask.cacheKey = outgoingTask.request.alias;
                }
                outgoingTask.request = null;
                enqueueTask(outgoingTask);
            }
        }

        /**
         * Resets fields so a pooled task holds no old request. sizeLimit and alias are left as
         * they are, but drainIncoming overwrites both before the task runs again.
         */
        private void recycle(CacheTask task) {
            checkState();
            task.urls = null;
            task.cacheKey = null;
            task.action = -1;
            task.request = null;
            pool.offer(task);
        }

        @Override
        public void run() {
            while (running) {
                synchronized (this) {
                    if (!incomingQueue.isEmpty()) {
                        drainIncoming();
                    }
                    while (!taskQueue.isEmpty()) {
                        CacheTask task = taskQueue.poll();
                        if (task == null) {
                            continue;
                        }
                        switch (task.action) {
                            case 0:
                                // A task with null or empty urls is skipped. Otherwise entries
                                // that NetworkUtils.isHttpUrl rejects are dropped, and if none
                                // pass, preload is still called with an empty array.
                                if (task.urls != null && task.urls.length > 0) {
                                    //这里再次做过滤，防止传入非http的url
                                    List<String> httpList = new ArrayList<String>();
                                    for (String temp : task.urls) {
                                        if (NetworkUtils.isHttpUrl(temp)) {
                                            httpList.add(temp);
                                        }
                                    }
                                    String[] urls = httpList.toArray(new String[httpList.size()]);

                                    //判断是直接key作为url，还是将alias作为key，间接作为url
                                    boolean isForAlias = !TextUtils.isEmpty(task.alias);
                                    ProxyServer.getInstance().preload(false, isForAlias, task.sizeLimit, task.cacheKey, urls);
                                }
                                break;
                            case 1:
                                ProxyServer.getInstance().cancel(task.cacheKey);
                                break;
                            case 2:
                                ProxyServer.getInstance().cancelAll();
                                break;
                            case 3:
                                ProxyServer.getInstance().cancelAll();
                                // Each cache is cleared only if SdkConfig returns one.
                                if (SdkConfig.getMemoryCache() != null) {
                                    SdkConfig.getMemoryCache().clear();
                                }
                                if (SdkConfig.getDiskCache() != null) {
                                    SdkConfig.getDiskCache().clear();
                                }
                                break;
                            case 4: {
                                ProxyServer.getInstance().cancelAll();
                                // Tasks left in this pass still run, and the while condition is
                                // checked again only after the following wait returns.
                                running = false;
                                break;
                            }
                            default:
                                break;
                        }
                        // Every task, whatever its action, goes back to the pool.
                        recycle(task);
                    }
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
