package com.bytedance.sdk.openadsdk.utils;

import android.Manifest;
import android.content.Context;

import com.bytedance.sdk.openadsdk.core.permission.PermissionManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.util.UUID;

/** App-level helpers of the ad SDK. */
public final class AppUtils {
    private AppUtils() {
    }

    /** The device id when no other is given. */
    public static String getDefaultDeviceId() {
        return com.bytedance.sdk.openadsdk.core.DeviceInfo.getDeviceId(com.bytedance.sdk.openadsdk.core.AppContextProvider.getContext());
    }

    /** A new unique id (request ids). */
    public static String generateId() {
        return UUID.randomUUID().toString();
    }

    /** Whether an ad's app may be downloaded: the app must be allowed to use the network. */
    public static boolean hasDownloadPermission(Context context, String adId) {
        return PermissionManager.getInstance().hasPermission(context, Manifest.permission.INTERNET);
    }

    /** Whether an ad's app download is still running. */
    public static boolean isDownloadPending(Context context, String adId) {
        return StringUtils2.isProcessing(adId);
    }

    /** The version code of an installed app, or 0. */
    public static int getVersionCode(String packageName) {
        try {
            return com.bytedance.sdk.openadsdk.core.AppContextProvider.getContext().getPackageManager()
                    .getPackageInfo(packageName, 0).versionCode;
        } catch (Throwable t) {
            return 0;
        }
    }
    /** The event tag of an ad type (when the ad gives none). */
    public static String getTagByType(int adType) {
        return String.valueOf(adType);
    }

    /** The interaction type carried in an ad's extra value; 0 when it carries none. */
    public static int getInteractionType(String extra) {
        return parseInt(extra);
    }

    /** The slot type carried in an ad's extra value; 0 when it carries none. */
    public static int getAdSlotType(String extra) {
        return parseInt(extra);
    }

    /** A slot's code id as a number; 0 when it is not one. */
    public static int parseCodeId(String codeId) {
        return parseInt(codeId);
    }

    /** The event tag of an ad (by its slot type). */
    public static String getTag(com.bytedance.sdk.openadsdk.core.config.AdMaterial ad) {
        return getTagByType(ad.getSlotType());
    }

    /** Whether an ad is a draw (full-screen feed) ad. */
    public static boolean isDrawAd(com.bytedance.sdk.openadsdk.core.config.AdMaterial ad) {
        return ad != null && ad.getSlotType() == 9; // 9: the draw-feed slot type
    }

    /** The time (seconds) an ad's log extra carries; 0 when it carries none. */
    public static long getTimeSeconds(String extra) {
        try {
            return Long.parseLong(extra);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static Integer getNetworkType() {
        return NetworkUtils.getNetworkType(com.bytedance.sdk.openadsdk.core.AppContextProvider.getContext());
    }

    /** The runtime's memory in MB: total, and in use. */
    public static int getTotalMemory() {
        return (int) (Runtime.getRuntime().totalMemory() >> 20);
    }

    public static int getUsedMemory() {
        Runtime runtime = Runtime.getRuntime();
        return (int) ((runtime.totalMemory() - runtime.freeMemory()) >> 20);
    }

    /** Whether a stats report should wait and be retried later: while the device has no network. */
    public static boolean shouldWait() {
        return !NetworkUtils.isConnected(com.bytedance.sdk.openadsdk.core.AppContextProvider.getContext());
    }

    /** The page (app package) an ad shows in. */
    public static String getPageName(String extra) {
        return com.bytedance.sdk.openadsdk.core.AppContextProvider.getContext().getPackageName();
    }

    private static int parseInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Opens the deeplink in the app that handles it; false when there is no link or no such app. */
    public static boolean tryOpenDeeplink(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return false;
        }
        context.startActivity(intent);
        return true;
    }

    /** Whether the ad's info is shown over its video when the video ends: when the video has an end card. */
    public static boolean shouldShowAdInfo(com.bytedance.sdk.openadsdk.core.config.AdMaterial ad) {
        return ad != null && ad.getHighlight() != null && !TextUtils.isEmpty(ad.getHighlight().getEndCard());
    }

    /** A video event's figures: the video's size and length, and how much of it is buffered (ms). */
    public static java.util.Map<String, Object> buildVideoStats(com.bytedance.sdk.openadsdk.core.config.AdMaterial ad, long bufferedPosition,
                                                               com.bytedance.sdk.openadsdk.core.video.player.MediaPlayerController player) {
        java.util.Map<String, Object> stats = new java.util.HashMap<String, Object>();
        if (ad != null && ad.getHighlight() != null) {
            stats.put("video_size", ad.getHighlight().getSize());
            stats.put("video_duration", ad.getHighlight().getDuration());
        }
        stats.put("buffered_position", bufferedPosition);
        return stats;
    }

    /** A play event's figures: the time until the first frame and the time played (ms). */
    public static java.util.Map<String, Object> buildPlayStats(long bufferTime, com.bytedance.sdk.openadsdk.core.config.AdMaterial ad,
                                                              com.bytedance.sdk.openadsdk.core.video.player.MediaPlayerController player) {
        java.util.Map<String, Object> stats = new java.util.HashMap<String, Object>();
        stats.put("buffer_time", bufferTime);
        if (player != null) {
            stats.put("play_duration", player.getTotalPlayedDuration());
        }
        return stats;
    }

    /** The ad type of an event tag (getTagByType's other way); 0 when the tag is not one. */
    public static int getAdTypeByTag(String tag) {
        return parseInt(tag);
    }

    /** The app's package name, sent with the SDK's service reports. */
    public static String getPackageName() {
        return com.bytedance.sdk.openadsdk.core.AppContextProvider.getContext().getPackageName();
    }

    public static boolean is32Bit() {
        return !android.os.Process.is64Bit();
    }

    /** The ROM's build name. */
    public static String getRomName() {
        return android.os.Build.DISPLAY;
    }

    /** The URL of a path on the ad server (setting adsdk.server). */
    public static String buildUrl(String path) {
        return System.getProperty(com.bytedance.sdk.openadsdk.core.SdkNetParams.SERVER_PROPERTY) + path;
    }

    /** A request body encrypted with the app key: the cipher type and the encrypted JSON. */
    public static org.json.JSONObject encrypt(org.json.JSONObject body) {
        org.json.JSONObject out = new org.json.JSONObject();
        try {
            out.put("cypher", 2);
            out.put("message", com.bytedance.sdk.openadsdk.core.CryptoUtils.encrypt(body.toString(),
                    com.bytedance.sdk.openadsdk.core.AppKeyProvider.getKey()));
        } catch (org.json.JSONException ignored) {
        }
        return out;
    }

    /** The plain text of what encrypt made; null when it can't be read. */
    public static String decrypt(String data) {
        return com.bytedance.sdk.openadsdk.core.CryptoUtils.decrypt(data, com.bytedance.sdk.openadsdk.core.AppKeyProvider.getKey());
    }
}
