/*
 * Serializes work on a path across threads and processes: lock waits on an in-process busy flag
 * for the path, then takes a blocking file lock, and release clears both.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.lock;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.HashMap;
import java.util.Map;

/**
 * A blocking lock on a lock file (against other processes; within the process a lock object per path).
 */
public class FileLock2 {
    /**
     * One monitor per path; entries stay for the life of the process.
     */
    private static final Map<String, Object> MONITORS = new HashMap<>();
    private final Object monitor;
    private final FileChannel channel;
    private final FileLock lock;
    private boolean held = true;

    private FileLock2(Object monitor, FileChannel channel, FileLock lock) {
        this.monitor = monitor;
        this.channel = channel;
        this.lock = lock;
    }

    public static FileLock2 lock(String path) throws Exception {
        Object monitor;
        synchronized (MONITORS) {
            monitor = MONITORS.get(path);
            if (monitor == null) {
                // The monitor is a one-slot array holding the busy flag, so one object serves as
                // both lock and state.
                monitor = new Object[]{Boolean.FALSE};
                MONITORS.put(path, monitor);
            }
        }
        Object[] busy = (Object[]) monitor;
        synchronized (monitor) {
            // Looping guards against spurious wakeups and against another waiter taking the flag
            // first.
            while (busy[0] == Boolean.TRUE) {
                monitor.wait();
            }
            busy[0] = Boolean.TRUE;
        }
        File file = new File(path);
        if (file.isDirectory()) {
            // A directory cannot be file-locked, so only the in-process flag guards it.
            return new FileLock2(monitor, null, null);
        }
        FileChannel channel = null;
        try {
            file.getParentFile().mkdirs();
            channel = new RandomAccessFile(file, "rw").getChannel();
            return new FileLock2(monitor, channel, channel.lock());
        } catch (Exception e) {
            try {
                if (channel != null) {
                    channel.close();
                }
            } catch (Exception ignored) {
            }
            // On failure the busy flag is still cleared, so a failed attempt does not block later
            // lockers.
            new FileLock2(monitor, null, null).release();
            throw e;
        }
    }

    public void release() throws Exception {
        // A second release does nothing, so it cannot clear the flag of a later holder.
        if (!held) {
            return;
        }
        held = false;
        try {
            if (lock != null) {
                lock.release();
                channel.close();
            }
        } finally {
            // In finally, so the flag clears even when releasing the file lock throws.
            synchronized (monitor) {
                ((Object[]) monitor)[0] = Boolean.FALSE;
                monitor.notifyAll();
            }
        }
    }
}
