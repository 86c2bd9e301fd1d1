// Stand-in for the ad SDK's download library (not served): starts the downloader's worker.
package vendor.download.sdk.core;

import vendor.download.sdk.downloader.service.DownloaderManager;

public class DownloaderInit {
    public static void init() {
        DownloaderManager.getInstance().start();
    }
}
