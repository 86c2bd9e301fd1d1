/*
 * Lazily creates one started HandlerThread and one Handler on its looper, shared by every caller;
 * both lazy getters are synchronized on the class, so concurrent first calls still create a single
 * thread.
 */
package app.info;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * The crash SDK's one background thread.
 */
public final class WorkerThreads {

    private static HandlerThread thread;
    private static Handler handler;

    public static synchronized HandlerThread getHandlerThread() {
        if (thread == null) {
            thread = new HandlerThread("crash-worker");
            thread.start();
        }
        return thread;
    }

    public static HandlerThread getThread() {
        return getHandlerThread();
    }

    public static synchronized Handler getHandler() {
        if (handler == null) {
            handler = new Handler(getHandlerThread().getLooper());
        }
        return handler;
    }
}
