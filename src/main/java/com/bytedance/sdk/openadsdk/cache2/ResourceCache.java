/*
 * Caches byte arrays under string keys at two levels: an in-memory LRU cache measured in bytes,
 * and files in one of two disk directories. A write goes through put, which picks the secondary or
 * default directory from a static settings flag. Each write first places non-GIF data in the
 * memory cache, then writes the file through a temporary file that is renamed into place, then
 * notifies that directory's cleaner. Reads check memory first and then the file in the matching
 * directory. Directory paths are resolved lazily and kept in static fields, and the single
 * instance serializes its public methods on itself.
 */
package com.bytedance.sdk.openadsdk.cache2;

import android.os.Environment;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.bytedance.sdk.adnet.NetCacheDirs;
import com.bytedance.sdk.openadsdk.core.AppContextProvider;
import com.bytedance.sdk.openadsdk.cache5.CacheStrategy;
import com.bytedance.sdk.openadsdk.cache5.FileCleaner;
import com.bytedance.sdk.openadsdk.utils.DigestUtils;
import com.bytedance.sdk.openadsdk.utils.FileUtils;
import com.bytedance.sdk.openadsdk.utils.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.WeakHashMap;

public class ResourceCache {
    /**
     * Filled lazily by getDefaultCacheDir and shared by every caller; while it is still empty,
     * each call resolves the directory again, so an attempt that returned "" is retried.
     */
    private static String defaultCacheDir;
    private static String secondaryCacheDir;
    /**
     * Volatile so that the double-checked locking in getInstance never hands out a reference to a
     * partly constructed object.
     */
    private static volatile ResourceCache instance;
    /**
     * Maps a URL to its digest. The weak keys let entries disappear once a URL string is no longer
     * referenced elsewhere, and the digest is then recomputed on the next request.
     */
    private WeakHashMap<String, String> cacheKeys = new WeakHashMap<>();
    /**
     * The limit 5242880 is in the units returned by sizeOf, which are bytes of payload here, so
     * about 5 MiB of data is held before the least recently used entries are evicted.
     */
    private final LruCache<String, CacheEntry> memoryCache = new LruCache<String, CacheEntry>(5242880) {
        @Override
        public void entryRemoved(boolean evicted, String key, CacheEntry oldValue, CacheEntry newValue) {
            onEntryRemoved(evicted, key, oldValue, newValue);
        }

        // Charges an entry by its byte count; a 1000-byte array costs 1000. A null or empty array
        // falls back to LruCache's default size of 1, so such entries still count toward the
        // limit.
        public int entrySize(String key, CacheEntry entry) {
            byte[] data = entry.data;
            int length = 0;
            if (data != null) {
                length = 0 + data.length;
            }
            return length == 0 ? super.sizeOf(key, entry) : length;
        }

        @Override
        public int sizeOf(String key, CacheEntry entry) {
            return entrySize(key, entry);
        }

        // Only on eviction, not on explicit removal or replacement, the evicted entry's data is
        // cleared, so a caller still holding that CacheEntry will then find data null.
        public void onEntryRemoved(boolean evicted, String key, CacheEntry oldValue, CacheEntry newValue) {
            super.entryRemoved(evicted, key, oldValue, newValue);
            if (evicted && oldValue != null) {
                oldValue.data = null;
            }
        }

        private String decode(String text) {
            StringBuilder builder = new StringBuilder();
            char[] chars = text.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                switch (i % 4) {
                    case 0:
                        builder.append((char) (chars[i] ^ 0x4ff57));
                        break;
                    case 1:
                        builder.append((char) (chars[i] ^ 0x59e18c5d));
                        break;
                    case 2:
                        builder.append((char) (chars[i] ^ 0xb02fe40d));
                        break;
                    default:
                        builder.append((char) ~chars[i]);
                        break;
                }
            }
            return builder.toString();
        }
    };
    /**
     * Each directory has its own cleaner, which is told about every file saved in that directory.
     */
    private final CacheStrategy defaultDirCleaner = new FileCleaner();
    private final CacheStrategy secondaryDirCleaner = new FileCleaner(20971520L, true);

    private ResourceCache() {
    }

    /**
     * Double-checked locking: the unsynchronized check keeps later calls cheap, and the second
     * check inside the lock stops two threads from both creating an instance.
     */
    public static ResourceCache getInstance() {
        if (instance == null) {
            synchronized (ResourceCache.class) {
                if (instance == null) {
                    instance = new ResourceCache();
                }
            }
        }
        return instance;
    }

    /**
     * A null or empty key, or null data, makes this a no-op apart from the log line. If a
     * non-empty file already exists for the key, the disk copy is kept and the new bytes reach
     * only the memory cache.
     */
    public synchronized void putToDefaultDir(String key, byte[] data) {
        Logger.debug(decode("").intern(), decode("").intern() + key);
        if (!TextUtils.isEmpty(key) && data != null) {
            if (!isGif(data)) {
                try {
                    // A failure while caching in memory is logged and swallowed, so the disk write
                    // still goes ahead.
                    this.memoryCache.put(key, new CacheEntry(data));
                } catch (Throwable t) {
                    Logger.error(decode("").intern(), decode("").intern(), t);
                }
            }
            File file = new File(getDefaultCacheDir(), key);
            if (file.exists() && file.isFile() && file.length() > 0) {
                return;
            }
            FileOutputStream fileOutputStream = null;
            Logger.debug(decode("").intern(), decode("").intern() + file.getPath());
            // Data goes to a temporary file first and is then renamed into place
            File tempFile = new File(file + decode("").intern());
            // Removes any temporary file left behind by an earlier interrupted write before a
            // fresh one is created.
            tempFile.delete();
            try {
                tempFile.createNewFile();
                fileOutputStream = new FileOutputStream(tempFile);
                fileOutputStream.write(data);
                fileOutputStream.flush();
                // With an empty array the temporary file has length 0, so the rename is skipped
                // and no file appears under the key.
                if (tempFile.exists() && tempFile.length() > 0) {
                    if (file.exists()) {
                        file.delete();
                    }
                    tempFile.renameTo(file);
                }
                this.defaultDirCleaner.onFileSaved(file);
            } catch (Throwable t) {
                tempFile.delete();
                file.delete();
            } finally {
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
    }

    /**
     * Mirrors putToDefaultDir but targets the secondary directory and reports to the secondary
     * cleaner; the same rules apply for an empty key, null data and an existing non-empty file.
     */
    public synchronized void putToSecondaryDir(String key, byte[] data) {
        Logger.debug(decode("").intern(), decode("").intern() + key);
        if (!TextUtils.isEmpty(key) && data != null) {
            if (!isGif(data)) {
                try {
                    this.memoryCache.put(key, new CacheEntry(data));
                } catch (Throwable t) {
                    Logger.error(decode("").intern(), decode("").intern(), t);
                }
            }
            Logger.debug(decode("").intern(), decode("").intern() + getSecondaryCacheDir());
            File file = new File(getSecondaryCacheDir(), key);
            if (file.exists() && file.isFile() && file.length() > 0) {
                Logger.debug(decode("").intern(), decode("").intern() + key);
                return;
            }
            FileOutputStream fileOutputStream = null;
            // Data goes to a temporary file first and is then renamed into place
            File tempFile = new File(file + decode("").intern());
            tempFile.delete();
            try {
                tempFile.createNewFile();
                fileOutputStream = new FileOutputStream(tempFile);
                fileOutputStream.write(data);
                fileOutputStream.flush();
                Logger.debug(decode("").intern(), decode("").intern() + key);
                if (tempFile.exists() && tempFile.length() > 0) {
                    if (file.exists()) {
                        file.delete();
                    }
                    tempFile.renameTo(file);
                }
                CacheStrategy cacheStrategy = this.secondaryDirCleaner;
                if (cacheStrategy != null) {
                    cacheStrategy.onFileSaved(file);
                }
            } catch (Throwable t) {
                tempFile.delete();
                file.delete();
            } finally {
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
    }

    /**
     * The flag is read on every call. Data written here must be read back with the matching
     * reader: get reads only the default directory, and getFromSecondaryDir reads only the
     * secondary one.
     */
    public synchronized void put(String key, byte[] data) {
        Logger.debug(decode("").intern(), decode("").intern() + CacheSettings.useSecondaryDir);
        if (CacheSettings.useSecondaryDir) {
            putToSecondaryDir(key, data);
        } else {
            putToDefaultDir(key, data);
        }
    }

    // GIF data is not kept in the memory cache
    private boolean isGif(byte[] data) {
        // Bytes 71, 73, 70 are ASCII 'G', 'I', 'F', the start of a GIF header. Arrays shorter than
        // three bytes are never treated as GIF.
        return data != null && data.length >= 3 && data[0] == 71 && data[1] == 73 && data[2] == 70;
    }

    /**
     * Returns a file only when it exists and has at least one byte. The memory cache is not
     * consulted here.
     */
    public synchronized File getFile(String key, boolean inSecondaryDir) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        File file = inSecondaryDir ? new File(getSecondaryCacheDir(), key) : new File(getDefaultCacheDir(), key);
        if (file.exists() && file.length() > 0) {
            return file;
        }
        return null;
    }

    /**
     * Looks in the memory cache first and falls back to the default directory only. The whole file
     * is read into one buffer sized from file.length(); for example, a 2048-byte file gives a
     * 2048-byte array.
     */
    public synchronized CacheEntry get(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        CacheEntry cacheEntry = this.memoryCache.get(key);
        if (cacheEntry != null) {
            return cacheEntry;
        }
        File file = new File(getDefaultCacheDir(), key);
        if (file.exists()) {
            FileInputStream fileInputStream = null;
            try {
                fileInputStream = new FileInputStream(file);
                ByteBuffer buffer = ByteBuffer.allocate(Long.valueOf(file.length()).intValue());
                fileInputStream.getChannel().read(buffer);
                byte[] data = buffer.array();
                try {
                    return new CacheEntry(data);
                } catch (Throwable t) {
                    if (data != null) {
                        CacheEntry loadedEntry = new CacheEntry(data);
                        this.memoryCache.put(key, loadedEntry);
                        return loadedEntry;
                    }
                    return null;
                }
            } catch (Throwable t) {
                // Any open or read failure is logged and the caller receives null, the same as for
                // a missing file.
                Logger.error(decode("").intern(), decode("").intern(), t);
                return null;
            } finally {
                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
        return null;
    }

    /**
     * Same lookup order as get, but the disk fallback uses the secondary directory.
     */
    public synchronized CacheEntry getFromSecondaryDir(String key) {
        Logger.debug(decode("").intern(), decode("").intern() + key);
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        CacheEntry cacheEntry = this.memoryCache.get(key);
        if (cacheEntry != null) {
            return cacheEntry;
        }
        Logger.debug(decode("").intern(), decode("").intern() + getSecondaryCacheDir() + decode("").intern() + key);
        File file = new File(getSecondaryCacheDir(), key);
        try {
            // A failure of the touch call is printed and ignored, so the read below is still
            // attempted.
            FileUtils.touch(file);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (file.exists()) {
            FileInputStream fileInputStream = null;
            try {
                fileInputStream = new FileInputStream(file);
                ByteBuffer buffer = ByteBuffer.allocate(Long.valueOf(file.length()).intValue());
                fileInputStream.getChannel().read(buffer);
                byte[] data = buffer.array();
                try {
                    return new CacheEntry(data);
                } catch (Throwable t) {
                    if (data != null) {
                        CacheEntry loadedEntry = new CacheEntry(data);
                        this.memoryCache.put(key, loadedEntry);
                        Logger.debug(decode("").intern(), decode("").intern() + key);
                        return loadedEntry;
                    }
                }
            } catch (Throwable t) {
                Logger.error(decode("").intern(), decode("").intern(), t);
            } finally {
                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
        Logger.debug(decode("").intern(), decode("").intern() + key);
        return null;
    }

    /**
     * Resolved on first use and then reused; it is private, unlike getSecondaryCacheDir.
     */
    private static String getDefaultCacheDir() {
        if (TextUtils.isEmpty(defaultCacheDir)) {
            defaultCacheDir = createCacheDir(decode("").intern());
        }
        return defaultCacheDir;
    }

    /**
     * Settings mode 1 always uses the network library's cache directory. Otherwise the external
     * app cache directory is used when the rule below allows it, and the network cache directory
     * is used when it does not. An empty name, or any error thrown while building the path, yields
     * "".
     */
    private static String createCacheDir(String name) {
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        String absolutePath = "";
        if (AppContextProvider.getSettings().getCacheDirMode() == 1) {
            File file = new File(NetCacheDirs.getCacheDir(AppContextProvider.getContext()), name);
            file.mkdirs();
            return file.getAbsolutePath();
        }
        String storageState = Environment.getExternalStorageState();
        // External storage is skipped only when it is not in the expected state and is removable
        boolean useExternal = decode("").intern().equals(storageState) || !Environment.isExternalStorageRemovable();
        File file = null;
        try {
            if (useExternal) {
                Logger.debug(decode("").intern(), decode("").intern());
                file = new File(AppContextProvider.getContext().getExternalCacheDir(), name);
                file.mkdirs();
                absolutePath = file.getAbsolutePath();
            }
            // file is still null only when external storage was not chosen.
            if (file == null) {
                File internalDir = new File(NetCacheDirs.getCacheDir(AppContextProvider.getContext()), name);
                internalDir.mkdirs();
                absolutePath = internalDir.getAbsolutePath();
            }
        } catch (Throwable ignored) {
        }
        return absolutePath;
    }

    /**
     * The key depends only on the URL; the size and scale arguments do not enter it. An empty URL
     * gives null. If the URL starts with a given prefix, String.replaceFirst rewrites its first
     * regex match before the lookup, so the memo map is keyed by the rewritten URL.
     */
    public synchronized String getCacheKey(String url, int width, int height, ImageView.ScaleType scaleType) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        if (url.startsWith(decode("").intern())) {
            url = url.replaceFirst(decode("").intern(), decode("").intern());
        }
        String cachedKey = this.cacheKeys.get(url);
        // A memoized digest is reused. An empty value counts as a miss, so the digest is computed
        // and stored again.
        if (!TextUtils.isEmpty(cachedKey)) {
            return cachedKey;
        }
        String digest = DigestUtils.digest(url);
        this.cacheKeys.put(url, digest);
        return digest;
    }

    /**
     * Public counterpart of getDefaultCacheDir, with the same lazy resolution and retry while the
     * path is empty.
     */
    public static String getSecondaryCacheDir() {
        if (TextUtils.isEmpty(secondaryCacheDir)) {
            secondaryCacheDir = createCacheDir(decode("").intern());
        }
        return secondaryCacheDir;
    }

    /**
     * Rewrites each character with one of four rules chosen by its index modulo 4: the first three
     * XOR with a constant, and the fourth inverts the bits.
     */
    private static String decode(String text) {
        StringBuilder builder = new StringBuilder();
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    builder.append((char) (chars[i] ^ 0x439b9));
                    break;
                case 1:
                    builder.append((char) (chars[i] ^ 0x5872c407));
                    break;
                case 2:
                    builder.append((char) (chars[i] ^ 0x8724dbce));
                    break;
                default:
                    builder.append((char) ~chars[i]);
                    break;
            }
        }
        return builder.toString();
    }

    /**
     * Holds a byte array by reference. Its data field is public and mutable, and the memory cache
     * sets it to null when the entry is evicted.
     */
    public static class CacheEntry {
        public byte[] data;

        public CacheEntry(byte[] data) {
            this.data = data;
        }

        private static String decode(String text) {
            StringBuilder builder = new StringBuilder();
            char[] chars = text.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                switch (i % 4) {
                    case 0:
                        builder.append((char) (chars[i] ^ 0x5bc32));
                        break;
                    case 1:
                        builder.append((char) (chars[i] ^ 0x5a2724ea));
                        break;
                    case 2:
                        builder.append((char) (chars[i] ^ 0x8869cff));
                        break;
                    default:
                        builder.append((char) ~chars[i]);
                        break;
                }
            }
            return builder.toString();
        }
    }
}
