/*
 * Static entry point for the web resource caches: it serves WebView requests from the template
 * file cache kept by ResourceCacheManager and passes ad records to WebCacheManager. loadResource
 * returns a file only when the manager reports the cache valid, the URL is a key in the stored
 * configuration and the file's content digest still matches. markAccessed refreshes an ad record's
 * timestamp and saves it on the thread pool under LOCK.
 */
package com.bytedance.sdk.openadsdk.core.widget.webview.cache;

import android.webkit.WebResourceResponse;

import com.bytedance.sdk.openadsdk.core.config.AdMaterial;
import com.bytedance.sdk.openadsdk.core.config.ReportEvent;
import com.bytedance.sdk.openadsdk.core.config.TemplateInfo;
import com.bytedance.sdk.openadsdk.executor.ThreadPool;
import com.bytedance.sdk.openadsdk.utils.DigestUtils;
import com.bytedance.sdk.openadsdk.utils.FileUtils;
import com.bytedance.sdk.openadsdk.utils.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.util.Set;

public class WebResourceCache {

    /**
     * Monitor that keeps the pooled saves to WebResourceCache2 one at a time.
     */
    public static Object LOCK = new Object();

    /**
     * 强制初始化全部缓存
     * 更新配置信息并重新缓存&删除过期缓存。
     */
    public static void clearAll() {
        // Only obtains both singletons; for ResourceCacheManager, the first call queues loading,
        // checking and updating, and later calls add nothing.
        ResourceCacheManager.getInstance();
        WebCacheManager.getInstance();
    }

    /**
     * 清除缓存目录
     */
    public static void clearCacheDir() {
        try {
            // The stored configuration is cleared first. Then the parent of the cache directory is
            // removed when there is one, so the whole tree above the cache directory goes too.
            // Every error is swallowed.
            OfflineConfigStore.deleteCache();
            File cachePath = ResourceCacheManager.getCacheDir2();
            if (cachePath != null && cachePath.exists()) {
                if (cachePath.getParentFile() != null) {
                    FileUtils.deleteRecursively(cachePath.getParentFile());
                } else {
                    FileUtils.deleteRecursively(cachePath);
                }
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * 获取缓存配置信息版本号
     *
     * @return 当前缓存配置信息版本号
     */
    public static String getCacheVersion() {
        return WebResourceCache2.buildSchema();
    }

    /**
     * 获取缓存配置信息
     *
     * @return 当前缓存配置信息
     */
    public static TemplateInfo getCacheInfo() {
        return ResourceCacheManager.getInstance().getCacheConfig();
    }

    /**
     * 判断缓存配置信息是否有效
     *
     * @return true 表示缓存配置信息有效
     */
    public static boolean isCacheReady() {
        return ResourceCacheManager.getInstance().isCacheValid();
    }

    /**
     * 缓存广告可以用到的落地页资源
     *
     * @param ad 传入广告信息
     */
    public static void preload(AdMaterial ad) {
        WebCacheManager.getInstance().cacheAdInfo(ad);
    }

    /**
     * 返回给定ID对应的广告信息
     *
     * @param id 广告产品ID
     * @return 对应的广告信息，可为空
     */
    public static ReportEvent getResource(String id) {
        return WebCacheManager.getInstance().getEntry(id);
    }

    /**
     * 保存广告信息
     *
     * @param ad 需要保存的广告信息
     */
    private static void saveResource(final ReportEvent ad) {
        // The save runs later on the pool, so the caller does not wait for it.
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                //同步处理
                synchronized (LOCK) {
                    WebResourceCache2.getInstance().save(ad);
                }
            }
        }, 10);
    }

    /**
     * 加载资源
     *
     * @param url  资源的url
     * @param mime 资源的类型
     * @return 命中缓存时的响应，否则为null
     */
    public static WebResourceResponse loadResource(String url, ResourceInfo.Mime mime) {
        WebResourceResponse response = null;
        File resFile = null;
        // A hit needs a valid cache, a configuration item whose key equals the URL exactly, and a
        // file whose content digest equals that item's value; the first matching key ends the
        // search even when its digest check fails.
        if (isCacheReady()) {
            TemplateInfo templateInfo = getCacheInfo();
            for (TemplateInfo.TemplateItem item : templateInfo.getItems()) {
                if (item.getKey() == null || !item.getKey().equals(url)) {
                    continue;
                }
                String filename = DigestUtils.digest(item.getKey());
                resFile = new File(ResourceCacheManager.getCacheDir2(), filename);
                String digest = DigestUtils.digest(resFile);
                if (item.getValue() == null || !item.getValue().equals(digest)) {
                    resFile = null;
                }
                break;
            }
        }
        if (resFile != null) {
            try {
                // The file stream is handed to the response for the WebView to read; if opening it
                // throws, the error is logged and null is returned.
                response = new WebResourceResponse(mime.getMimeType(), decode("").intern(), new FileInputStream(resFile));
            } catch (Throwable ex) {
                Logger.error(decode("").intern(), decode("").intern(), ex);
            }
        }
        return response;
    }

    /**
     * 返回给定ID下缓存的所有URL
     *
     * @param id 广告产品ID
     * @return 对应的URL的集合
     */
    public static Set<String> getResourceKeys(String id) {
        return WebCacheManager.getInstance().getUrlSet(id);
    }

    /**
     * 更新key对应的广告信息的timestamp，以便于更新缓存
     *
     * @param ad 广告信息
     * @return 更新后的EndCardEntity
     */
    public static ReportEvent markAccessed(AdMaterial ad) {
        // Looks up by the app detail id. If no entry exists, nothing is saved and null is
        // returned, and a null ad or detail also gives null.
        if (ad != null && ad.getAppDetail() != null) {
            String id = ad.getAppDetail().getDetailId();
            ReportEvent endCardEntity = WebCacheManager.getInstance().getEntry(id);
            if (endCardEntity != null) {
                //更新时间戳
                endCardEntity.setTimestamp(System.currentTimeMillis());
                saveResource(endCardEntity);
            }
            return endCardEntity;
        } else {
            return null;
        }
    }

    /**
     * Same position-based character mapping as the manager's decoder, each index modulo four
     * picking an XOR mask or a complement, but with its own masks.
     */
    private static String decode(String s) {
        StringBuilder builder = new StringBuilder();
        char[] chs = s.toCharArray();
        for (int i = 0; i < chs.length; i++) {
            switch (i % 4) {
                case 0:
                    builder.append((char) (chs[i] ^ 0x334d0));
                    break;
                case 1:
                    builder.append((char) (chs[i] ^ 0x581b5ec6));
                    break;
                case 2:
                    builder.append((char) (chs[i] ^ 0x1a7fb1a8));
                    break;
                default:
                    builder.append((char) ~chs[i]);
                    break;
            }
        }
        return builder.toString();
    }
}
