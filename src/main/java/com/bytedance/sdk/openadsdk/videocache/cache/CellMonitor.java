package com.bytedance.sdk.openadsdk.videocache.cache;

import com.bytedance.sdk.openadsdk.utils.DigestUtils;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

/** The video cache on disk: one file per video key in a folder, the least recently used dropped above the size limit. */
public class CellMonitor {
    private final File dir;
    private volatile long maxSize = Long.MAX_VALUE;

    public CellMonitor(File dir) throws IOException {
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("no cache folder " + dir);
        }
        this.dir = dir;
    }

    public void setMaxSize(long maxSize) {
        this.maxSize = maxSize;
        trim();
    }

    /** The file of a video key (it may not exist yet). */
    public File getFile(String key) {
        return new File(dir, DigestUtils.digest(key));
    }

    /** Marks a video as used and drops the oldest files while the folder is above the limit. */
    public synchronized void onWritten(File file) {
        file.setLastModified(System.currentTimeMillis());
        trim();
    }

    private synchronized void trim() {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        long total = 0;
        for (File f : files) {
            total += f.length();
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (int i = 0; i < files.length && total > maxSize; i++) {
            total -= files[i].length();
            files[i].delete();
        }
    }

    public synchronized void clear() {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }
}
