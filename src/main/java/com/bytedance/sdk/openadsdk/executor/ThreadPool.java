package com.bytedance.sdk.openadsdk.executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/** The ad SDK's background threads. */
public final class ThreadPool {
    private static volatile ThreadPoolExecutor executor;
    /** Pool state for the executor stats: 0 before the pool is created, 1 after. */
    public static volatile int status;

    private ThreadPool() {
    }

    public static ExecutorService getExecutor() {
        if (executor == null) {
            synchronized (ThreadPool.class) {
                if (executor == null) {
                    ThreadPoolExecutor e = new ThreadPoolExecutor(4, 4, 30, TimeUnit.SECONDS,
                            new LinkedBlockingQueue<>(), new NamedThreadFactory(Thread.NORM_PRIORITY, "sdk"));
                    e.allowCoreThreadTimeOut(true);
                    executor = e;
                    status = 1;
                }
            }
        }
        return executor;
    }

    private static volatile java.util.concurrent.ScheduledExecutorService scheduled;

    /** The one thread that runs the SDK's delayed tasks. */
    public static java.util.concurrent.ScheduledExecutorService getScheduledExecutor() {
        if (scheduled == null) {
            synchronized (ThreadPool.class) {
                if (scheduled == null) {
                    scheduled = java.util.concurrent.Executors.newSingleThreadScheduledExecutor(
                            new NamedThreadFactory(Thread.NORM_PRIORITY, "sdk-scheduled"));
                }
            }
        }
        return scheduled;
    }

    public static void execute(Runnable runnable) {
        getExecutor().execute(runnable);
    }

    /** Runs a task; the pool runs tasks in arrival order whatever the priority. */
    public static void execute(Runnable runnable, int priority) {
        getExecutor().execute(runnable);
    }
}
