package com.bytedance.sdk.openadsdk.downloadnew;

import android.content.Context;

import com.bytedance.sdk.openadsdk.core.config.AdMaterial;
import com.bytedance.sdk.openadsdk.downloadnew.core.DownloadController;

/** Entry of the ad download flow for the ad views. */
public final class DownloadUtils {
    /** Version of the download flow sent with the SDK's settings request. */
    private static final int VERSION = 3300;

    private DownloadUtils() {
    }

    public static DownloadController createController(Context context, AdMaterial ad, String tag) {
        return new DownloadController(context, ad, tag);
    }

    public static int getVersion() {
        return VERSION;
    }
}
