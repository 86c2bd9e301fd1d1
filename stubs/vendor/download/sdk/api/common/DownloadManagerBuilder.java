// Stand-in for the ad SDK's download library (not served): the hooks the host plugs into the library.
package vendor.download.sdk.api.common;

import com.ss.android.socialbase.downloader.downloader.DownloaderBuilder;

import ext.download.lib.api.config.handler.DownloadDialogHandler;
import ext.download.lib.api.config.handler.PermissionCallback;
import h.n.a.a.a.a.f_2;
import h.n.a.a.a.a.g_2;
import vendor.download.sdk.api.common.config.InstallListener;
import vendor.download.sdk.api.common.config.JsonProvider;
import vendor.download.sdk.api.common.request.DownloadRequest;

public class DownloadManagerBuilder {
    public PermissionCallback permissionHelper;
    public f_2 eventReporter;
    public DownloadDialogHandler dialogHelper;
    public g_2 requestSender;
    public JsonProvider settingsProvider;
    public InstallListener installListener;
    public DownloadRequest request;
    public String tag;
    public DownloaderBuilder downloaderBuilder;

    public DownloadManagerBuilder setPermissionHelper(PermissionCallback permissionHelper) {
        this.permissionHelper = permissionHelper;
        return this;
    }

    public DownloadManagerBuilder setEventReporter(f_2 eventReporter) {
        this.eventReporter = eventReporter;
        return this;
    }

    public DownloadManagerBuilder setDialogHelper(DownloadDialogHandler dialogHelper) {
        this.dialogHelper = dialogHelper;
        return this;
    }

    public DownloadManagerBuilder setRequestSender(g_2 requestSender) {
        this.requestSender = requestSender;
        return this;
    }

    public DownloadManagerBuilder setSettingsProvider(JsonProvider settingsProvider) {
        this.settingsProvider = settingsProvider;
        return this;
    }

    public DownloadManagerBuilder setInstallListener(InstallListener installListener) {
        this.installListener = installListener;
        return this;
    }

    public DownloadManagerBuilder setRequest(DownloadRequest request) {
        this.request = request;
        return this;
    }

    public DownloadManagerBuilder setTag(String tag) {
        this.tag = tag;
        return this;
    }

    public DownloadManagerBuilder setDownloaderBuilder(DownloaderBuilder downloaderBuilder) {
        this.downloaderBuilder = downloaderBuilder;
        return this;
    }
}
