/*
 * Receives ImageLoader's outcome for one preload and routes it. It always clears the URL from the
 * pending set and the material from the timing map. On failure it reports an error code and a
 * false result; on success it passes the downloaded file to ResourceSaveTask on a pool thread. The
 * download is written to a file in the base directory named after the resource key.
 */
package com.bytedance.sdk.openadsdk.core.cache;

import com.bytedance.sdk.openadsdk.core.AppContextProvider;
import com.bytedance.sdk.openadsdk.core.config.AdMaterial;
import com.bytedance.sdk.openadsdk.executor.ThreadPool;

import app.net.http.HttpResponse;
import app.net.request.ImageLoader;

import java.io.File;

public class ResourceDownloadCallback implements ImageLoader.ImageCallback {

    /**
     * The fields hold one preload's context, captured when ResourceCache.preload starts the
     * download.
     */
    final ResourceCache cache;
    final String key;
    final File targetDir;
    final ResourceCache.ResultCallback callback;
    final String url;
    final AdMaterial material;

    public ResourceDownloadCallback(ResourceCache cache, String key, String url, AdMaterial material, File targetDir, ResourceCache.ResultCallback callback) {
        this.cache = cache;
        this.key = key;
        this.url = url;
        this.material = material;
        this.targetDir = targetDir;
        this.callback = callback;
    }

    /**
     * Left empty; where the file goes is decided by getCachedFile.
     */
    @Override
    public void saveFile(String url, File data) {
            // 无需处理
    }

    /**
     * Returning null gives ImageLoader no existing file to reuse.
     */
    @Override
    public File findFile(String url) {
        return null;
    }

    @Override
    public File getCachedFile(String url) {
        // The download target sits in the base directory, beside the resource directory rather
        // than inside it, and is named by the key plus a constant suffix.
        String TAG = decodeCallbackString("");
        return new File(ResourceCache.getBaseDir(cache), key + TAG.intern());

    }

    @Override
    public void onResponse(HttpResponse<File> data) {
        // Removed first, so a later preload of the same URL can start a new download whatever
        // happens below.
        ResourceCache.getPendingKeys(cache).remove(this.url);

        // The timing leaves the shared map here but stays in use, passed on to the save task to
        // record the unzip span.
        ResourceCache.CacheTiming timing = ResourceCache.getTimings(cache).remove(this.material);
        if (timing != null) timing.setEndTime(System.currentTimeMillis());
        // A response without a file counts as failure with -700, unless the error carries an HTTP
        // status code, which is reported instead.
        if (data == null || data.result == null) {
            int errorCode = -700;
            if (data != null && data.error != null && data.error.networkResponse != null) {
                errorCode = data.error.networkResponse.statusCode;
            }

            EventReporter.reportWithValue(AppContextProvider.getContext(), material, errorCode, null);
            ResourceCache.notifyResult(cache, callback, false);
            return;
        }
        // Unzipping and registering the JSON happen off this thread; the callback is answered from
        // there.
        ThreadPool.execute(new ResourceSaveTask(this, timing, data), 5);
    }

    @Override
    public void onErrorResponse(HttpResponse<File> data) {
        ResourceCache.getPendingKeys(cache).remove(this.url);
        // Unlike onResponse, the removed timing is discarded, since no save step follows.
        ResourceCache.getTimings(cache).remove(this.material);

        int errCode = -700;
        String errMsg = null;
        if (data != null) {
            // A status code of 0 is ignored, so the report keeps -700; the error message is passed
            // along when there is one.
            if (data.error != null && data.error.networkResponse != null && data.error.networkResponse.statusCode != 0) {
                errCode = data.error.networkResponse.statusCode;
            }
            if (data.error != null) {
                errMsg = data.error.getMessage();
            }
        }

        EventReporter.reportWithValue(AppContextProvider.getContext(), material, errCode, errMsg);
        ResourceCache.notifyResult(cache, callback, false);
    }

    @Override
    public void onProgress(long progress, long total) {
    }

    // 还原加密的字符串常量
    private static String decodeCallbackString(String source) {
        StringBuilder sb = new StringBuilder();
        char[] chars = source.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    sb.append((char) (chars[i] ^ 0x47aa9));
                    break;
                case 1:
                    sb.append((char) (chars[i] ^ 0x588d872a));
                    break;
                case 2:
                    sb.append((char) (chars[i] ^ 0xec249760));
                    break;
                default:
                    sb.append((char) ~chars[i]);
                    break;
            }
        }
        return sb.toString();
    }
}
