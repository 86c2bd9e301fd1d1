package com.bytedance.sdk.openadsdk.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayDeque;

/** Runs scheduled tasks one at a time on the main thread: the next one is ready once the current one is released. */
public class ThreadScheduler {
    public interface TaskCallback {
        void onReady();

        void onCancel();

        void onTimeout();

        void onPause();

        void onResume();

        void onDismiss();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ArrayDeque<TaskCallback> waiting = new ArrayDeque<>();
    private TaskCallback current;

    public synchronized void schedule(TaskCallback callback) {
        waiting.add(callback);
        next();
    }

    public synchronized void release() {
        current = null;
        next();
    }

    private void next() {
        if (current != null || waiting.isEmpty()) {
            return;
        }
        final TaskCallback task = waiting.poll();
        current = task;
        handler.post(task::onReady);
    }
}
