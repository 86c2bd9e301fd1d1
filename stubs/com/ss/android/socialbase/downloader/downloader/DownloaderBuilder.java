// Stand-in for the ad SDK's download library (not served): the downloader's settings and HTTP hook.
package com.ss.android.socialbase.downloader.downloader;

import android.content.Context;

import ext.download.lib.downloader.core.network.HttpConnector;
import vendor.download.sdk.downloader.base.depend.JsonSupplier;

public class DownloaderBuilder {
    public final Context context;
    public JsonSupplier settingsSupplier;
    public int mask;
    public HttpConnector connector;

    public DownloaderBuilder(Context context) {
        this.context = context;
    }

    public DownloaderBuilder setSettingsSupplier(JsonSupplier supplier) {
        this.settingsSupplier = supplier;
        return this;
    }

    public DownloaderBuilder setMask(int mask) {
        this.mask = mask;
        return this;
    }

    public DownloaderBuilder setConnector(HttpConnector connector) {
        this.connector = connector;
        return this;
    }
}
