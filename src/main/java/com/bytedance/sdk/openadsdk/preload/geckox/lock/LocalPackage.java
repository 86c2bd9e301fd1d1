package com.bytedance.sdk.openadsdk.preload.geckox.lock;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.HashSet;
import java.util.Set;

/**
 * A channel's non-blocking lock on a lock file: null when another run (in this process or another)
 * holds it.
 */
public class LocalPackage {
    private static final Set<String> HELD = new HashSet<>();
    private final String path;
    private final FileChannel channel;
    private final FileLock lock;

    private LocalPackage(String path, FileChannel channel, FileLock lock) {
        this.path = path;
        this.channel = channel;
        this.lock = lock;
    }

    public static LocalPackage tryLock(String path) throws Exception {
        synchronized (HELD) {
            if (HELD.contains(path)) {
                return null;
            }
            File file = new File(path);
            if (file.isDirectory()) {
                // the lock file's name is hidden: the path is the channel dir itself, held in this process only
                HELD.add(path);
                return new LocalPackage(path, null, null);
            }
            file.getParentFile().mkdirs();
            FileChannel channel = new RandomAccessFile(file, "rw").getChannel();
            FileLock lock = channel.tryLock();
            if (lock == null) {
                channel.close();
                return null;
            }
            HELD.add(path);
            return new LocalPackage(path, channel, lock);
        }
    }

    public void release() throws Exception {
        synchronized (HELD) {
            HELD.remove(path);
            if (lock != null) {
                lock.release();
                channel.close();
            }
        }
    }
}
