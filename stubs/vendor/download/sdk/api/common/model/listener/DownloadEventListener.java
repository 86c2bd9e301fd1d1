// Stand-in for the ad SDK's download library (not served): the host's listener of download steps.
package vendor.download.sdk.api.common.model.listener;

import com.ss.android.socialbase.downloader.exception.DownloadError;
import com.ss.android.socialbase.downloader.model.DownloadTask;

import ext.download.lib.api.config.model.DownloadDialogButton;
import vendor.download.sdk.api.common.model.DownloadConfig;
import vendor.download.sdk.api.common.model.DownloadSettings;

public interface DownloadEventListener {
    void onDownloadRequested(DownloadDialogButton button, DownloadSettings settings, DownloadConfig config);

    void onDownloadCompleted(DownloadTask task, String url);

    void onDownloadPaused(DownloadTask task, String url);

    void onDownloadFailed(DownloadTask task, DownloadError error, String url);

    void onDownloadStarted(DownloadTask task);
}
