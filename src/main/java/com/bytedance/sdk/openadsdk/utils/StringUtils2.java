/*
 * Scans the downloader's running tasks for one whose numeric id, written as a decimal string,
 * equals the given id; a null id never matches.
 */
package com.bytedance.sdk.openadsdk.utils;

import com.ss.android.socialbase.downloader.model.DownloadTask;

import vendor.download.sdk.downloader.service.DownloaderManager;

/** Whether an ad's download is under way. */
public final class StringUtils2 {
    private StringUtils2() {
    }

    public static boolean isProcessing(String adId) {
        for (DownloadTask task : DownloaderManager.getInstance().getDownloadingTasks(null)) {
            if (String.valueOf(task.id).equals(adId)) {
                return true;
            }
        }
        return false;
    }
}
