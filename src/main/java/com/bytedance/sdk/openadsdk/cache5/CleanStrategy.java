/*
 * Trims a cache folder after each save. onFileSaved queues trimFolder on the thread pool, which
 * lists the saved file's parent folder, keeps plain files only, sorts them by last-modified time
 * and hands them to the subclass's trim.
 */
package com.bytedance.sdk.openadsdk.cache5;

import com.bytedance.sdk.openadsdk.executor.ThreadPool;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/** After each save, trims the file's folder in the background; the files are handed over oldest first. */
public abstract class CleanStrategy implements CacheStrategy {

    @Override
    public void onFileSaved(final File file) {
        ThreadPool.execute(() -> trimFolder(file));
    }

    void trimFolder(File file) {
        File dir = file == null ? null : file.getParentFile();
        File[] children = dir == null ? null : dir.listFiles();
        // A null file, a file without a parent, or a folder that cannot be listed ends the trim
        // with nothing done.
        if (children == null) {
            return;
        }
        List<File> files = new ArrayList<>(Arrays.asList(children));
        files.removeIf(f -> !f.isFile());
        // Oldest first: files modified at 300 and 100 are passed on as 100, 300.
        files.sort(Comparator.comparingLong(File::lastModified));
        trim(files);
    }

    /**
     * Sums file lengths in bytes; File.length gives 0 for a file deleted meanwhile.
     */
    public long getTotalSize(List<File> files) {
        long total = 0;
        for (File f : files) {
            total += f.length();
        }
        return total;
    }

    public abstract void trim(List<File> files);

    public abstract boolean hasRoom(long totalSize, int fileCount);

    public abstract boolean isBelowTarget(File file, long totalSize, int fileCount);
}
