package com.bytedance.sdk.openadsdk.core;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.core.config.AdMaterial;
import com.bytedance.sdk.openadsdk.downloadnew.core.DownloadHandler;
import com.bytedance.sdk.openadsdk.utils.AppUtils;
import com.bytedance.sdk.openadsdk.utils.Logger;

import java.util.Map;

/**
 * Acts on an ad click: the ad's deeplink when it has one and an app takes it, else the app download (slot type 4)
 * through its handler, else the landing page in a browser. True when the click led somewhere.
 */
public final class ClickDispatcher {
    private static volatile boolean clickFlag;

    private ClickDispatcher() {
    }

    /** Marks that the next dispatch comes from a click already reported. */
    public static void setClickFlag(boolean flag) {
        clickFlag = flag;
    }

    public static boolean dispatchClick(Context context, AdMaterial material, int adType, TTNativeAd nativeAd,
                                        TTNativeExpressAd expressAd, String tag, DownloadHandler downloadHandler,
                                        boolean enabled, Map<String, Object> extra, boolean fullScreen) {
        clickFlag = false;
        if (context == null || material == null) {
            return false;
        }
        if (AppUtils.tryOpenDeeplink(context, material.getDpLink())) {
            return true;
        }
        if (material.getSlotType() == 4 && downloadHandler != null) {
            downloadHandler.performClick();
            return true;
        }
        String url = material.getLandingUrl();
        if (TextUtils.isEmpty(url)) {
            Logger.debug(Logger.TAG, "click of ad " + material.getAdId() + " (" + tag + ") has no landing page");
            return false;
        }
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            Logger.debug(Logger.TAG, "click of ad " + material.getAdId() + " (" + tag + ") has no app for its landing page");
            return false;
        }
        return true;
    }
}
