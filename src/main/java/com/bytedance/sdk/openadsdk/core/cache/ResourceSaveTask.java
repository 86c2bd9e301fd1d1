/*
 * Unpacks one downloaded archive on a pool thread and completes its preload. It times the unzip
 * into the resource directory and reports both durations. It then touches the target directory
 * and, on success, loads that directory's JSON into the cache's memory map. Whatever the outcome,
 * it deletes the downloaded file and sends the result to the original callback.
 */
package com.bytedance.sdk.openadsdk.core.cache;

import com.bytedance.sdk.openadsdk.core.AppContextProvider;
import com.bytedance.sdk.openadsdk.preload.geckox.utils.ArchiveUtils;
import com.bytedance.sdk.openadsdk.utils.Logger;

import app.net.http.HttpResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Created by ResourceDownloadCallback.onResponse only when the response carries a file, so
 * data.result is non-null.
 */
public class ResourceSaveTask implements Runnable {
    final ResourceCache.CacheTiming timing;
    final HttpResponse<File> data;

    final ResourceDownloadCallback outer;

    public ResourceSaveTask(ResourceDownloadCallback outer, ResourceCache.CacheTiming timing, HttpResponse<File> data) {
        this.outer = outer;
        this.timing = timing;
        this.data = data;
    }

    @Override
    public void run() {
        boolean isSucc = true;
        try {
            // The download fields record the unzip span, because the actual download has already
            // finished by now.
            if (timing != null) timing.setDownloadStart(System.currentTimeMillis());
            try (InputStream in = new FileInputStream(data.result)) {
                // Extracts into the resource root rather than targetDir, so the archive's own
                // entry paths decide where files land. The marker and JSON are later looked for
                // inside targetDir.
                ArchiveUtils.unzip(in, ResourceCache.resourceDirOf(outer.cache), "");
            }
            if (timing != null) timing.setDownloadEnd(System.currentTimeMillis());

            // consume runs from preload to the response, since endTime was set in onResponse;
            // downloadConsume is the unzip time. Both are 0 when no timing was found.
            long consume = timing != null ? timing.getDuration() : 0;
            long downloadConsume = timing != null ? timing.getDownloadDuration() : 0;
            EventReporter.reportWithTimes(AppContextProvider.getContext(), outer.material, consume, downloadConsume);

            // 清理缓存文件.
            ResourceCache.deleteFileOf(outer.cache, outer.targetDir);
        } catch (Throwable e) {
            // Any failure in unzipping, reporting or touching the directory marks the preload
            // failed and reports -704 with the exception message.
            isSucc = false;
            String TAG = decodeTaskString("");
            String err = decodeTaskString("");
            Logger.error(TAG.intern(), err.intern(), e);
            EventReporter.reportWithValue(AppContextProvider.getContext(), outer.material, -704, e.getMessage());
        }

        // The JSON is registered only after a successful unzip. A null result is ignored, so the
        // callback can still report success while isCached stays false.
        if (isSucc) {
            try {
                // 标记文件
                String TAG = decodeTaskString("");
                File markerFile = new File(outer.targetDir, TAG.intern());
                ResourceCache.readJsonOf(outer.cache, markerFile, true);
            } catch (Throwable e) {
            }
        }

        // The downloaded archive is deleted whether or not extraction succeeded, and then the
        // callback is always notified with the outcome.
        try {
            // 删除下载文件
            data.result.delete();
        } catch (Throwable e) {
        }

        // 通知
        ResourceCache.notifyResult(outer.cache, outer.callback, isSucc);
    }

    // 还原加密的字符串常量
    private static String decodeTaskString(String source) {
        // Each char is XORed with one of three constants chosen by its position mod 4, or bitwise
        // complemented at every fourth position.
        StringBuilder sb = new StringBuilder();
        char[] chars = source.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    sb.append((char) (chars[i] ^ 0x3d897));
                    break;
                case 1:
                    sb.append((char) (chars[i] ^ 0x5854a221));
                    break;
                case 2:
                    sb.append((char) (chars[i] ^ 0x1d80707f));
                    break;
                default:
                    sb.append((char) ~chars[i]);
                    break;
            }
        }
        return sb.toString();
    }
}
