// Stand-in for the ad SDK's download library (not served): told when a finished download can be installed.
package vendor.download.sdk.api.common.config;

import com.ss.android.socialbase.downloader.model.DownloadTask;

public interface InstallListener {
    void onInstallReady(DownloadTask task);
}
