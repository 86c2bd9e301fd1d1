/*
 * Keeps a disk copy of the web resources listed in the latest template configuration from the
 * config manager, and keeps the stored configuration in step with it. The singleton's constructor
 * queues a background task that loads the stored configuration from file, clears initPending,
 * checks the files on disk against their digests and then runs an update. An update compares the
 * newest configuration with the stored one and downloads new or changed items one at a time into
 * files named by the digest of their key. It then deletes files for dropped items, saves the new
 * configuration and checks the files again. The updating flag keeps one update running at a time,
 * and flushPending replays forced calls that arrived during a run.
 */
package com.bytedance.sdk.openadsdk.core.widget.webview.cache;

import android.os.Environment;

import com.bytedance.sdk.openadsdk.core.AppContextProvider;
import com.bytedance.sdk.openadsdk.core.PhoneStateCallback;
import com.bytedance.sdk.openadsdk.core.config.TemplateInfo;
import com.bytedance.sdk.openadsdk.net.ImageLoader;
import com.bytedance.sdk.openadsdk.stats.DownloadEventReporter;
import com.bytedance.sdk.openadsdk.stats.payload.ReportBuilder;
import com.bytedance.sdk.openadsdk.executor.ThreadPool;
import com.bytedance.sdk.openadsdk.utils.DigestUtils;
import com.bytedance.sdk.openadsdk.utils.Logger;

import app.net.request.FileDownloadRequest;
import app.net.request.RequestFuture;
import app.net.http.HttpResponse;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class ResourceCacheManager {

    /**
     * {@link #scheduleInit()}的初始化是否尚未完成
     */
    private AtomicBoolean initPending = new AtomicBoolean(true);
    /**
     * 是否正在执行{@link #doUpdate(boolean)}
     */
    private AtomicBoolean updating = new AtomicBoolean(false);
    /**
     * 当前缓存配置信息是否与下载的资源匹配
     */
    private boolean cacheValid = false;
    /**
     * Count of forced update requests that arrived while an update was running; flushPending reads
     * it and resets it to zero.
     */
    private AtomicInteger pendingRequests = new AtomicInteger(0);
    /**
     * 上一次检查或更新缓存的时间
     */
    private AtomicLong lastUpdateTime = new AtomicLong();
    /**
     * 缓存资源目录
     */
    private static File cacheDir;
    /**
     * 单例
     */
    private static volatile ResourceCacheManager instance;

    private ResourceCacheManager() {
        // Initialization runs on the thread pool, so getInstance returns before the stored
        // configuration is loaded, and doUpdate returns at once until then.
        scheduleInit();
    }


    /**
     * 获取WebView资源的缓存目录
     */
    public static File getCacheDir2() {
        // Resolved lazily and cached in the static field, which is assigned only after every step
        // succeeds; if a step throws, the field stays null and the next call tries again.
        if (cacheDir == null) {
            try {
                File cacheFile = AppContextProvider.getInstance().getCacheDir();
                File externalCacheFile;
                // The external cache directory replaces the internal one when the storage state
                // equals the decoded constant or external storage is not removable, and only when
                // the context returns a non-null directory.
                if (decodeB("").intern().equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
                    externalCacheFile = AppContextProvider.getInstance().getExternalCacheDir();
                    if (externalCacheFile != null) {
                        cacheFile = externalCacheFile;
                    }
                }
                File path = new File(cacheFile, decodeB("").intern());
                // The cache directory sits two levels below the chosen base; mkdirs creates
                // whichever levels are missing.
                File cacheDir = new File(path, decodeB("").intern());
                cacheDir.mkdirs();
                ResourceCacheManager.cacheDir = cacheDir;
            } catch (Throwable ex) {
                Logger.error(decodeB("").intern(), decodeB("").intern(), ex);
            }
        }
        return cacheDir;
    }

    /**
     * 初始历史资源信息加载&更新/清理缓存
     */
    private void scheduleInit() {
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // Order matters here: initPending is cleared only after the stored configuration
                // is loaded, so doUpdate does not diff against an unloaded store, and verifyCache
                // sets cacheValid before the first update starts.
                OfflineConfigStore.loadFromFile();
                initPending.set(false);
                verifyCache();
                updateCache();
            }
        }, 10);
    }

    /**
     * 验证缓存中的文件
     * 1. 判断缓存中的文件是否与更新配置信息中的文件一致。
     * 2. 判断缓存配置信息是否与下载资源匹配。
     */
    private void verifyCache() {
        String prefix = decodeB("").intern();
        Logger.debug(prefix, decodeB("").intern());
        TemplateInfo templateInfo = OfflineConfigStore.getConfig();
        // With no valid stored configuration, cacheValid keeps its current value.
        if (templateInfo != null && templateInfo.isValid()) {
            boolean cacheValid = true;
            // Each item needs a file, named by the digest of its key, whose content digest equals
            // the item's value; the first missing or mismatching file ends the loop.
            for (TemplateInfo.TemplateItem item : templateInfo.getItems()) {
                String key = item.getKey();
                //查看指定Key的文件是否存在并与templateInfo的签名是否一致
                String filename = DigestUtils.digest(key);
                File targetFile = new File(getCacheDir2(), filename);
                String digest = DigestUtils.digest(targetFile);
                // A null item value counts as a mismatch even when the file exists.
                if (!targetFile.exists() || !targetFile.isFile() || (item.getValue() == null || !item.getValue().equals(digest))) {
                    //File lost or not match digest
                    cacheValid = false;
                    Logger.debug(prefix, decodeB("").intern() + key + decodeB("").intern() + targetFile.getAbsolutePath());
                    break;
                }
            }
            if (!cacheValid) {
                //Delete the cache
                OfflineConfigStore.deleteCache();
            }
            Logger.debug(prefix, decodeB("").intern() + cacheValid);
            this.cacheValid = cacheValid;
        } else {
            Logger.debug(prefix, decodeB("").intern());
        }
    }

    /**
     * 刷新挂起
     */
    private void flushPending() {
        // getAndSet reads and clears the count in one step, so a request counted after this line
        // waits for the next flush.
        final int requests = pendingRequests.getAndSet(0);
        if (requests > 0) {
            long period = System.currentTimeMillis() - lastUpdateTime.get();
            //大于十分钟
            if (period > 10 * 60 * 1000) {
                updateCache();
            }
        }
    }


    public TemplateInfo getCacheConfig() {
        // Reads the store directly and ignores cacheValid, so a caller that needs usable files
        // should also check isCacheValid.
        return OfflineConfigStore.getConfig();
    }

    /**
     * 执行过{@link #scheduleInit()}的初始化且当前未在执行{@link #doUpdate(boolean)}时才会更新
     */
    public void updateCache() {
        // A non-forced call made while an update is running is dropped and not counted.
        doUpdate(false);
    }

    public static ResourceCacheManager getInstance() {
        // Double-checked locking on the class; the volatile field makes the constructed instance
        // visible to other threads, and only the first call queues the init task.
        if (instance == null) {
            synchronized (ResourceCacheManager.class) {
                if (instance == null) {
                    instance = new ResourceCacheManager();
                }
            }
        }
        return instance;
    }

    /**
     * 是否存在可使用的缓存配置信息
     *
     * @return true 表示可使用
     */
    public boolean isCacheValid() {
        return cacheValid;
    }

    /**
     * 更新缓存
     * 仅在{@link #scheduleInit()}的初始化完成后执行
     *
     * @param force true 表示正在更新时记录一次待处理的更新请求
     */
    public void doUpdate(boolean force) {
        boolean pending = initPending.get();
        String tag = decodeB("").intern();
        // Until the init task clears initPending, every call returns here, forced or not, and
        // nothing is counted.
        if (pending) {
            Logger.debug(tag, decodeB("").intern());
            return;
        }
        TemplateInfo newConfig;
        //删除列表
        List<TemplateInfo.TemplateItem> deleteList;
        //下载列表
        List<TemplateInfo.TemplateItem> downloadList;
        try {
            //判断是否正在更新
            if (updating.get()) {
                if (force) {
                    pendingRequests.getAndIncrement();
                }
                Logger.debug(tag, decodeB("").intern() + force);
                return;
            }
            // Every exit below sets updating back to false, including both catch blocks, so a
            // failed run does not block later updates.
            updating.set(true);
            //获取最新的配置信息
            newConfig = AppContextProvider.getConfigManager().getConfig();
            // 本地已下载资源的配置信息
            TemplateInfo oldConfig = OfflineConfigStore.getConfig();
            // A missing or invalid newest configuration is reported with status 109 and leaves
            // both the disk and the store untouched.
            if (newConfig == null || !newConfig.isValid()) {
                updating.set(false);
                reportStatus(109);
                Logger.debug(tag, decodeB("").intern());
                return;
            }
            //判断新的配置信息是否需要更新
            if (!OfflineConfigStore.isNewerThanStored(newConfig.getTemplateName())) {
                updating.set(false);
                lastUpdateTime.set(System.currentTimeMillis());
                Logger.debug(tag, decodeB("").intern());
                return;
            }

            deleteList = new ArrayList<>();
            downloadList = new ArrayList<>();
            //判断本地是否有已下载的资源
            if (oldConfig != null && !oldConfig.getItems().isEmpty()) {
                if (newConfig.getItems().isEmpty()) {
                    deleteList.addAll(oldConfig.getItems());
                    Logger.debug(tag, decodeB("").intern());
                } else {
                    for (TemplateInfo.TemplateItem nItem : newConfig.getItems()) {
                        if (!oldConfig.getItems().contains(nItem)) {
                            //新增或替换的key，需要下载
                            downloadList.add(nItem);
                        } else {
                            //newItem没有修改，检查本地文件是否与新的配置文件中的签名一致
                            TemplateInfo.TemplateItem oItem = OfflineConfigStore.findResource(nItem.getKey());
                            // No download is made when the stored entry for the key is missing or
                            // the new value is null.
                            if (oItem != null && nItem.getValue() != null && !nItem.getValue().equals(oItem.getValue())) {
                                //签名不一致，需要下载
                                downloadList.add(nItem);
                            }
                        }
                    }
                    for (TemplateInfo.TemplateItem oItem : oldConfig.getItems()) {
                        if (!newConfig.getItems().contains(oItem)) {
                            deleteList.add(oItem);
                        }
                    }
                    Logger.debug(tag, decodeB("").intern());
                }
            } else {
                // With no stored items, every new item is downloaded and nothing is deleted.
                downloadList.addAll(newConfig.getItems());
                Logger.debug(tag, decodeB("").intern());
            }
        } catch (Throwable ex) {
            updating.set(false);
            Logger.warn(tag, decodeB("").intern(), ex);
            return;
        }
        try {
            //下载
            for (TemplateInfo.TemplateItem templateItem : downloadList) {
                // The key is used as the download URL, and its digest names the file; an old
                // target and its suffixed temp sibling are removed first so each download starts
                // from nothing.
                String url = templateItem.getKey();
                String fileName = DigestUtils.digest(url);
                File targetFile = new File(getCacheDir2(), fileName);
                File tmpFile = new File(targetFile + decodeB("").intern());
                if (targetFile.exists()) {
                    try {
                        targetFile.delete();
                    } catch (Throwable ignored) {
                    }
                }
                if (tmpFile.exists()) {
                    try {
                        tmpFile.delete();
                    } catch (Throwable ignored) {
                    }
                }
                //下载
                RequestFuture<File> future = RequestFuture.create();
                new FileDownloadRequest(targetFile.getAbsolutePath(), url, future)
                        .build(ImageLoader.getInstance(AppContextProvider.getInstance()).getRequestQueue());
                HttpResponse<File> file = null;
                try {
                    // The request is queued on the image loader's request queue, and getResult
                    // blocks this thread until the result arrives; if it throws, file stays null
                    // and the download counts as failed.
                    file = future.getResult();
                } catch (Throwable ignored) {
                }
                // One failed download ends the whole update. Files for every item in the download
                // list are removed, including ones fetched earlier in this run, no deletions from
                // the delete list take place, and the store keeps its old configuration.
                if (file == null || !file.isSuccess()) {
                    updating.set(false);
                    deleteStaleFiles(downloadList);
                    Logger.debug(tag, decodeB("").intern());
                    return;
                }
            }
            //清除旧版本剩下的文件
            for (TemplateInfo.TemplateItem item : deleteList) {
                String fileName = DigestUtils.digest(item.getKey());
                File targetFile = new File(getCacheDir2(), fileName);
                File tmpFile = new File(targetFile + decodeB("").intern());
                if (targetFile.exists()) {
                    try {
                        targetFile.delete();
                    } catch (Throwable ignored) {
                    }
                }
                if (tmpFile.exists()) {
                    try {
                        tmpFile.delete();
                    } catch (Throwable ignored) {
                    }
                }
            }

            // The configuration is committed only once its files are in place, and verifyCache
            // then recomputes cacheValid against them before updating is cleared.
            OfflineConfigStore.setConfig(newConfig);
            OfflineConfigStore.saveToFile();
            Logger.debug(tag, decodeB("").intern() + newConfig.getTemplateName());
            verifyCache();
            updating.set(false);
            lastUpdateTime.set(System.currentTimeMillis());
            //是否继续
            flushPending();
        } catch (Throwable ex) {
            updating.set(false);
            Logger.warn(tag, decodeB("").intern(), ex);
        }
    }

    private void reportStatus(int type) {
        // The report's type is the given code, and its source name is looked up from that same
        // code.
        ReportBuilder build = ReportBuilder.create()
                .setType(type)
                .setSource(PhoneStateCallback.getSourceName(type));
        DownloadEventReporter.getInstance().report(build);
    }

    /**
     * 删除下载失败的文件
     *
     * @param stalefiles 下载失败的文件
     */
    private void deleteStaleFiles(List<TemplateInfo.TemplateItem> stalefiles) {
        // A null or empty list does nothing; for each item, the digest-named file and its temp
        // sibling are deleted, and any delete error is ignored.
        if (stalefiles != null && !stalefiles.isEmpty()) {
            for (TemplateInfo.TemplateItem templateItem : stalefiles) {
                String fileName = DigestUtils.digest(templateItem.getKey());
                File targetFile = new File(getCacheDir2(), fileName);
                File tmpFile = new File(targetFile + decodeB("").intern());
                if (targetFile.exists()) {
                    try {
                        targetFile.delete();
                    } catch (Throwable ignored) {
                    }
                }
                if (tmpFile.exists()) {
                    try {
                        tmpFile.delete();
                    } catch (Throwable ignored) {
                    }
                }
            }
        }
    }

    /**
     * Maps each character by its index modulo four: three positions are XORed with a fixed mask
     * and the fourth is bitwise complemented, then each result is cast back to char.
     */
    private static String decodeB(String s) {
        StringBuilder builder = new StringBuilder();
        char[] chs = s.toCharArray();
        for (int i = 0; i < chs.length; i++) {
            switch (i % 4) {
                case 0:
                    builder.append((char) (chs[i] ^ 0x2a06c));
                    break;
                case 1:
                    builder.append((char) (chs[i] ^ 0x56bbfc21));
                    break;
                case 2:
                    builder.append((char) (chs[i] ^ 0xabeac549));
                    break;
                default:
                    builder.append((char) ~chs[i]);
                    break;
            }
        }
        return builder.toString();
    }
}
