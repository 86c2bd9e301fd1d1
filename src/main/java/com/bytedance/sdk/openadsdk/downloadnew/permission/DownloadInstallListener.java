/*
 * When the download library says a package is ready, builds an ACTION_VIEW intent for the APK file
 * and starts it from a weakly held context. The downloader's activity interceptor, if set, gets
 * the intent first.
 */
package com.bytedance.sdk.openadsdk.downloadnew.permission;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.bytedance.sdk.openadsdk.utils.Logger;
import com.ss.android.socialbase.downloader.model.DownloadTask;

import vendor.download.sdk.api.common.config.InstallListener;
import vendor.download.sdk.downloader.service.DownloaderManager;

import java.lang.ref.WeakReference;

/** Opens the system installer for a finished download, unless the activity interceptor takes the intent. */
public class DownloadInstallListener implements InstallListener {
    /**
     * Weak, so a stored activity can still be collected; once it is, nothing opens.
     */
    private final WeakReference<Context> contextRef;

    public DownloadInstallListener(Context context) {
        this.contextRef = new WeakReference<>(context);
    }

    @Override
    public void onInstallReady(DownloadTask task) {
        Context context = contextRef.get();
        if (context == null || task == null) {
            return;
        }
        // NEW_TASK lets a non-activity context start the installer.
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.fromFile(task.file), "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // If the interceptor returns true, it owns the intent and the installer is not started
        // here.
        if (DownloaderManager.getInstance().getActivityInterceptor() != null
                && DownloaderManager.getInstance().getActivityInterceptor().intercept(intent)) {
            return;
        }
        try {
            context.startActivity(intent);
        } catch (Throwable t) {
            // A start failure, such as no handler for the type, is logged and not rethrown.
            Logger.error(Logger.TAG, "installer not opened: " + t);
        }
    }
}
