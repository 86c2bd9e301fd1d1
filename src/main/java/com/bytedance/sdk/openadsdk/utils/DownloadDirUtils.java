package com.bytedance.sdk.openadsdk.utils;

import com.bytedance.sdk.openadsdk.downloadnew.download.DownloadHelper;

import vendor.download.sdk.downloader.service.DownloaderManager;

/** Hands the download folder chosen by DownloadHelper to the downloader. */
public final class DownloadDirUtils {
    private DownloadDirUtils() {
    }

    public static void onDownloadDirChanged() {
        DownloaderManager.getInstance().setDownloadDir(DownloadHelper.downloadDir);
    }
}
