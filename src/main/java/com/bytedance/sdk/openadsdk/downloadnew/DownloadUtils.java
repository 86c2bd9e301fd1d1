package com.bytedance.sdk.openadsdk.downloadnew;

import android.content.Context;

import com.bytedance.sdk.openadsdk.core.config.AdMaterial;
import com.bytedance.sdk.openadsdk.downloadnew.core.DownloadController;

/** Makes the download controller of a download ad. */
public final class DownloadUtils {
    private DownloadUtils() {
    }

    public static DownloadController createController(Context context, AdMaterial material, String tag) {
        return new DownloadController(context, material, tag);
    }

    /** Version of the download flow sent with the SDK's settings request. */
    public static int getVersion() {
        return 3300;
    }
}
