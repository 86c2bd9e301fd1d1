/*
 * Keeps a process-wide cache of unpacked resource archives on disk. Each resource gets its own
 * directory, named by the digest of its download URL, and an in-memory map links that digest to
 * the decrypted JSON found in the directory. preload either reuses a directory that already holds
 * the marker entry or starts a download through ImageLoader with a ResourceDownloadCallback, which
 * hands the archive to ResourceSaveTask for unzipping and JSON registration. loadExistingEntries
 * scans the existing directories on a pool thread and then sets the ready flag; until then
 * isCached answers false and interceptRequest answers null. interceptRequest maps a WebView
 * request URL onto a file inside a resource directory and serves it only when the file's digest
 * equals the value recorded for its sub-path in that JSON.
 */
package com.bytedance.sdk.openadsdk.core.cache;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceResponse;

import com.bytedance.sdk.openadsdk.core.AppKeyProvider;
import com.bytedance.sdk.openadsdk.core.AppContextProvider;
import com.bytedance.sdk.openadsdk.core.CoreManager;
import com.bytedance.sdk.openadsdk.core.CryptoUtils;
import com.bytedance.sdk.openadsdk.core.config.AdMaterial;
import com.bytedance.sdk.openadsdk.executor.ThreadPool;
import com.bytedance.sdk.openadsdk.image.ImageLoader;
import com.bytedance.sdk.openadsdk.utils.DigestUtils;
import com.bytedance.sdk.openadsdk.utils.FileUtils;
import com.bytedance.sdk.openadsdk.utils.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class ResourceCache {

    /**
     * Volatile so the double-checked locking in getInstance never lets another thread see a
     * reference to a partly constructed object.
     */
    private static volatile ResourceCache instance;
    // 当前 cache 根目录
    private String cacheDir;
    // 素材对应的统计时长
    private Map<AdMaterial, CacheTiming> timings = Collections.synchronizedMap(new HashMap<>());
    // cacheId 对应的 json 文件
    private Map<String, JSONObject> jsonCache = Collections.synchronizedMap(new HashMap<>());
    // 所有文件是否读完了
    private AtomicBoolean ready = new AtomicBoolean(false);
    // url 对应的当前正在下载的任务
    private Set<String> pendingKeys = Collections.synchronizedSet(new HashSet<>());

    /**
     * Bound to the main looper so that dispatchResult can deliver callbacks on the main thread
     * when a result is produced on a worker thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Private so instances come only from getInstance.
     */
    private ResourceCache() {
    }

    // 供下载回调使用的访问方法
    public static String resourceDirOf(ResourceCache cache) {
        return cache.getResourceDir();
    }

    public static String getBaseDir(ResourceCache cache) {
        return cache.resolveBaseDir();
    }

    /**
     * Returns the shared synchronized set itself. ResourceDownloadCallback removes the URL from it
     * when a download ends, which lets a later preload of the same URL start again.
     */
    public static Set<String> getPendingKeys(ResourceCache cache) {
        return cache.pendingKeys;
    }

    /**
     * Returns the live timing map. The download callback removes the material's entry and keeps
     * the removed object to fill in end and unzip times.
     */
    public static Map<AdMaterial, CacheTiming> getTimings(ResourceCache cache) {
        return cache.timings;
    }

    /**
     * Used by ResourceSaveTask with putInMemoryCache set to true, so a freshly unzipped entry
     * becomes visible to isCached and interceptRequest.
     */
    public static JSONObject readJsonOf(ResourceCache cache, File file, boolean putInMemoryCache) {
        return cache.readJson(file, putInMemoryCache);
    }

    public static void notifyResult(ResourceCache cache, ResultCallback callback, boolean success) {
        cache.dispatchResult(callback, success);
    }

    public static void deleteFileOf(ResourceCache cache, File file) {
        cache.deleteCachedFile(file);
    }

    // 获取本地存储目录
    private String resolveBaseDir() {
        // The directory is resolved once and then reused. If resolution throws, cacheDir stays
        // unset, the method returns it as is, and the next call tries again.
        if (TextUtils.isEmpty(cacheDir)) {
            try {
                File file;
                // Operator precedence reads this as (storage state differs from the constant and
                // storage is removable) or (no external cache dir). Either case falls back to the
                // app's internal cache directory.
                if (!decodeCacheString("").intern().equals(Environment.getExternalStorageState()) && Environment.isExternalStorageRemovable()
                        || AppContextProvider.getContext().getExternalCacheDir() == null) {
                    file = AppContextProvider.getContext().getCacheDir();
                } else {
                    file = AppContextProvider.getContext().getExternalCacheDir();
                }

                // The result of mkdirs is not checked; the path is recorded even if creation
                // failed.
                File dir = new File(file, decodeCacheString("").intern());
                if (!dir.exists()) {
                    dir.mkdirs();
                }

                this.cacheDir = dir.getAbsolutePath();
            } catch (Throwable ex) {
                String msg = decodeCacheString("").intern() + ex;
                Logger.warn(decodeCacheString("").intern(), msg);
            }
        }

        return this.cacheDir;
    }

    /**
     * 初始化加载本地预下载数据到缓存.
     */
    public void loadExistingEntries() {
        // The flag is set only at the end of a scan, so calls that arrive while a scan is running
        // schedule another one; a repeated scan just puts the same entries again.
        if (!ready.get()) {
            ThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        String resourceDir = getResourceDir();
                        if (!TextUtils.isEmpty(resourceDir)) {
                            File dir = new File(resourceDir);
                            if (dir.exists() && dir.isDirectory()) {
                                // Each child of the resource directory is treated as a key
                                // directory. Its JSON file is read with putInMemoryCache, so it is
                                // stored under that directory's name.
                                File[] files = dir.listFiles();
                                if (files != null) {
                                    for (File file : files) {
                                        // The try is per entry, so one unreadable or undecryptable
                                        // directory does not stop the scan of the others.
                                        try {
                                            File jsonFile = new File(file, decodeLoaderString("").intern());
                                            readJson(jsonFile, true);
                                        } catch (Throwable ignored) {
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Throwable ignored) {
                    }
                    // Set even when the scan threw, so lookups begin answering, possibly against
                    // an empty or partial jsonCache.
                    ready.set(true);
                }

                // 还原加密的字符串常量
                private static String decodeLoaderString(String source) {
                    // Each char is XORed with one of three constants chosen by its position mod 4,
                    // or bitwise complemented at every fourth position; the result is then cut to
                    // 16 bits.
                    StringBuilder sb = new StringBuilder();
                    char[] chars = source.toCharArray();
                    for (int i = 0; i < chars.length; i++) {
                        switch (i % 4) {
                            case 0:
                                sb.append((char) (chars[i] ^ 0x33c72));
                                break;
                            case 1:
                                sb.append((char) (chars[i] ^ 0x581c4477));
                                break;
                            case 2:
                                sb.append((char) (chars[i] ^ 0x1bfbb063));
                                break;
                            default:
                                sb.append((char) ~chars[i]);
                                break;
                        }
                    }
                    return sb.toString();
                }
            }, 5);
        }
    }

    public void preload(AdMaterial material, ResultCallback callback) {
        // A missing material, highlight or URL is reported with -701 and answered with failure, so
        // the callback still gets exactly one result.
        if (material == null || material.getHighlight() == null || TextUtils.isEmpty(material.getHighlight().getDownloadUrl())) {
            EventReporter.reportWithValue(AppContextProvider.getContext(), material, -701, null);
            dispatchResult(callback, false);
            return;
        }

        String url = material.getHighlight().getDownloadUrl();
        // A URL already downloading returns here without calling this callback; only the callback
        // of the earlier request receives the outcome.
        if (pendingKeys.contains(url)) return;

        // The timing is keyed by material. It is removed on a cache hit below, or by
        // ResourceDownloadCallback when the response arrives.
        CacheTiming timing = new CacheTiming().setStartTime(System.currentTimeMillis());
        timings.put(material, timing);

        // 统计上报
        EventReporter.report(AppContextProvider.getContext(), material);

        // The same digest is derived in isCached and, from cacheId, in interceptRequest, so all
        // three meet in the same directory.
        final String key = DigestUtils.digest(url);
        final File targetDir = new File(getResourceDir(), key);

        // A directory counts as cached only if the marker entry is among its direct children; a
        // directory without it is treated as incomplete.
        if (containsMarkerFile(targetDir)) {
            // 有缓存. then 直接使用.
            EventReporter.reportWithValue(AppContextProvider.getContext(), material, -702, null);
            // 更新时间
            touchFile(targetDir);
            timings.remove(material);
            // 回调
            dispatchResult(callback, true);
        } else {
            try {
                // Clears whatever is left of a directory that lacks the marker before downloading
                // again; any failure is ignored.
                FileUtils.deleteFile(targetDir);
            } catch (Throwable e) {
            }

            // 开始下载
            pendingKeys.add(url);

            // The download runs asynchronously. From here on, clearing pendingKeys, reporting and
            // the callback are handled by ResourceDownloadCallback and ResourceSaveTask.
            ImageLoader.with(AppContextProvider.getContext()).load(url,
                    new ResourceDownloadCallback(this, key, url, material, targetDir, callback));
            return;
        }
    }

    public boolean isCached(AdMaterial data) {
        // Before the startup scan has finished, everything counts as not cached, even directories
        // already on disk.
        if (!ready.get()) {
            return false;
        }

        if (data == null || data.getHighlight() == null || data.getHighlight().getDownloadUrl() == null) {
            return false;
        }

        try {
            // A hit needs both the decrypted JSON in memory and the marker on disk; a directory
            // whose JSON failed to load is reported as not cached.
            String key = DigestUtils.digest(data.getHighlight().getDownloadUrl());
            JSONObject json = jsonCache.get(key);
            if (json == null) {
                return false;
            }
            File dir = new File(getResourceDir(), key);
            return containsMarkerFile(dir);
        } catch (Throwable e) {
        }
        return false;
    }

    public WebResourceResponse interceptRequest(String cacheId, String json, String url) {
        try {
            if (!ready.get()) {
                return null;
            }

            if (TextUtils.isEmpty(cacheId) || TextUtils.isEmpty(json) || TextUtils.isEmpty(url)) {
                return null;
            }

            try {
                String TAG = decodeCacheString("");
                // When the URL starts with one constant and contains another, only the part before
                // the first match of that separator is kept. One trailing character is then
                // dropped if the URL ends with a third constant.
                if (url.startsWith(TAG.intern()) && url.contains(decodeCacheString("").intern())) {
                    url = url.split(decodeCacheString("").intern())[0];
                    if (url.endsWith(decodeCacheString("").intern())) {
                        url = url.substring(0, url.length() - 1);
                    }
                }
            } catch (Throwable e) {
            }

            // The MIME type comes only from the URL's file extension; a URL without a known
            // extension returns null.
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url));
            if (TextUtils.isEmpty(mimeType)) {
                return null;
            }

            // The key is the digest of cacheId, so a hit requires cacheId to equal the download
            // URL that preload used for the resource.
            String key = DigestUtils.digest(cacheId);
            if (TextUtils.isEmpty(key)) {
                return null;
            }

            // 文件根目录
            File fileDir = new File(getResourceDir(), key);
            if (!containsMarkerFile(fileDir)) {
                return null;
            }

            // The prefix is taken from the json argument string, not from the cached JSON file.
            String subPath = extractPathSegment(json);
            if (TextUtils.isEmpty(subPath)) {
                return null;
            }

            // 文件相对 fileDir 的子路径
            String subPathFromDir = url.replace(subPath, "");
            if (TextUtils.isEmpty(subPathFromDir)) {
                return null;
            }

            File file = new File(fileDir, subPathFromDir);
            // A sub-path such as "../other/x" resolves outside fileDir and is refused here.
            if (!isInsideDir(fileDir, file)) {
                return null;
            }
            // 验证文件在 json 中标记的校验值是否相同。 忽略不同的.
            if (verifyFileHash(key, subPathFromDir, file)) {
                // The stream opened here is handed over with the response and is not closed in
                // this method.
                return new WebResourceResponse(mimeType, decodeCacheString("").intern(), new FileInputStream(file));
            }
        } catch (Throwable e) {
            String TAG = decodeCacheString("");
            Logger.error(TAG.intern(), decodeCacheString("").intern(), e);
        }
        return null;
    }

    /**
     * Reads the whole file, decodes it with the platform default charset, decrypts it with the app
     * key and parses the result. Any missing file, empty content, failed decryption or parse error
     * yields null.
     */
    private JSONObject readJson(File file, boolean putInMemoryCache) {
        try {
            if (file == null || !file.exists() || !file.isFile() || !file.canRead()) {
                return null;
            }

            byte[] bytes = Files.readAllBytes(file.toPath());
            if (bytes == null || bytes.length <= 0) {
                return null;
            }

            String string = new String(bytes);
            String value = CryptoUtils.decrypt(string, AppKeyProvider.getKey());
            if (TextUtils.isEmpty(value)) {
                return null;
            }

            JSONObject json = new JSONObject(value);
            if (putInMemoryCache && json.length() > 0) {
                // The parent directory name is the resource's digest key, so the JSON file must
                // sit directly inside its key directory.
                jsonCache.put(file.getParentFile().getName(), json);
            }
            return json;
        } catch (Throwable e) {
        }
        return null;
    }

    // 从来源字符串中提取路径前缀
    private String extractPathSegment(String source) {
        // When the split yields exactly two parts, the first part is used. It loses one trailing
        // character if it ends with one constant, or is kept whole if it ends with splitElem, and
        // the second test wins when both hold. Otherwise the whole source is used; in both cases
        // all splitElem occurrences are then removed.
        if (TextUtils.isEmpty(source)) return null;

        String TAG = decodeCacheString("");
        String[] split = source.split(TAG.intern());
        String splitElem = decodeCacheString("").intern();
        if (split != null && split.length == 2) {
            if (split[0] != null && split[0].endsWith(decodeCacheString("").intern())) {
                source = split[0].substring(0, split[0].length() - 1);
            }
            if (split[0] != null && split[0].endsWith(splitElem)) {
                source = split[0];
            }
        }

        return source.replace(splitElem, "");
    }

    // 文件是否位于目录之内
    private static boolean isInsideDir(File dir, File file) {
        try {
            // Canonical paths resolve "..", "." and symbolic links before the comparison.
            String dirPath = dir.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            // The trailing separator keeps "/a/b" from accepting "/a/bc/f", because "/a/bc/f" does
            // not start with "/a/b/".
            if (!dirPath.endsWith(File.separator)) {
                dirPath = dirPath + File.separator;
            }
            return filePath.startsWith(dirPath);
        } catch (Throwable e) {
            return false;
        }
    }

    // 文件校验值是否被列为名单的
    private boolean verifyFileHash(String key, String subPath, File file) {
        // The expected digest is the JSON value stored under the exact sub-path string. The
        // comparison ignores case, so digests written in either case match.
        if (file != null && file.exists()) {
            JSONObject jsonObject = jsonCache.get(key);
            if (jsonObject == null) return false;

            String hash = jsonObject.optString(subPath);
            if (hash != null) {
                String fileHash = DigestUtils.digest(file);
                if (hash.equalsIgnoreCase(fileHash)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void touchFile(File file) {
        try {
            if (file.exists()) {
                long curTime = System.currentTimeMillis();
                // If setting the time succeeds, nothing else happens.
                if (file.setLastModified(curTime)) {
                    return;
                }

                // On failure, the file is renamed onto itself. If its time is still older than
                // curTime, the path and its current time are logged at debug level.
                file.renameTo(file);
                if (file.lastModified() < curTime) {
                    String TAG = decodeCacheString("");
                    String msg = decodeCacheString("").intern() + new Date(file.lastModified()) + decodeCacheString("").intern()
                            + file.getAbsolutePath();
                    Logger.debug(TAG.intern(), msg);
                }

            }
        } catch (Throwable e) {
        }
    }

    public static ResourceCache getInstance() {
        // Double-checked locking: the unsynchronized read skips the lock once the instance exists,
        // and the second check inside the lock stops two threads from each creating one.
        if (instance == null) {
            synchronized (ResourceCache.class) {
                if (instance == null) {
                    instance = new ResourceCache();
                }
            }
        }
        return instance;
    }

    private boolean containsMarkerFile(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return false;
        }
        String[] files = dir.list();
        if (files != null && files.length > 0) {
            // Only the direct children are checked, by exact name; nothing below them is looked
            // at.
            return Arrays.asList(files).contains(decodeCacheString("").intern());
        }
        return false;
    }

    private void deleteCachedFile(File targetDir) {
        // 更新文件时间戳
        touchFile(targetDir);

        try {
            CoreManager.getInstance().getCache().onFileSaved(targetDir);
        } catch (Throwable ignored) {
        }
    }

    private void dispatchResult(ResultCallback callback, boolean success) {
        // On the main thread the callback runs synchronously, so preload's early exits can call
        // back before preload returns; from any other thread it is posted. A null callback is
        // skipped in both cases.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            if (callback != null) {
                callback.onResult(success);
            }
        } else if (callback != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    ResultCallback cback = callback;
                    if (cback != null) {
                        cback.onResult(success);
                    }
                }
            });
        }
    }

    private String getResourceDir() {
        // The subdirectory is checked, and created if missing, on every call.
        File file = new File(resolveBaseDir(), decodeCacheString("").intern());
        if (!file.exists()) {
            file.mkdirs();
        }

        return file.getAbsolutePath();
    }

    // 还原加密的字符串常量
    private static String decodeCacheString(String source) {
        // Each char is XORed with one of three constants chosen by its position mod 4, or bitwise
        // complemented at every fourth position.
        StringBuilder sb = new StringBuilder();
        char[] chars = source.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    sb.append((char) (chars[i] ^ 0x454b0));
                    break;
                case 1:
                    sb.append((char) (chars[i] ^ 0x587f7aad));
                    break;
                case 2:
                    sb.append((char) (chars[i] ^ 0xb8cd10d4));
                    break;
                default:
                    sb.append((char) ~chars[i]);
                    break;
            }
        }
        return sb.toString();
    }

    /**
     * Receives one success or failure flag per accepted preload, always on the main thread.
     */
    public interface ResultCallback {

        void onResult(boolean result);
    }

    /**
     * startTime and endTime span from preload to the download response; downloadStart and
     * downloadEnd span the unzip in ResourceSaveTask. For example, start 1000 and end 1600 give a
     * duration of 600, while an unset end gives a negative value.
     */
    public static class CacheTiming {

        public long startTime, endTime;
        public long downloadStart, downloadEnd;

        /**
         * Private, so only ResourceCache code creates timings.
         */
        private CacheTiming() {
        }

        public long getDuration() {
            return  endTime - startTime;
        }

        public long getDownloadDuration() {
            return downloadEnd - downloadStart;
        }

        public CacheTiming setDownloadStart(long t) {
            downloadStart = t;
            return this;
        }

        public CacheTiming setDownloadEnd(long t) {
            downloadEnd = t;
            return this;
        }

        public CacheTiming setStartTime(long t) {
            startTime = t;
            return this;
        }

        public CacheTiming setEndTime(long t) {
            endTime = t;
            return this;
        }
    }

}
