/*
 * Gives the network stack this app's identity: a numeric app id parsed once, an install id kept in
 * its own preferences file, the Android ID, the version code, the locale's country and the config
 * URLs from the adsdk.server property.
 */
package com.bytedance.sdk.openadsdk.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.provider.Settings;
import android.text.TextUtils;

import com.bytedance.sdk.adnet.NetParams;

import java.util.Locale;
import java.util.UUID;

/** The ad SDK's app/device params for its network stack; the config server is the setting adsdk.server. */
public class SdkNetParams implements NetParams {
    /** Setting: base URL of the ad network server. */
    public static final String SERVER_PROPERTY = "adsdk.server";

    private final Context context;
    private final int appId;

    public SdkNetParams(Context context, String appId) {
        this.context = context.getApplicationContext();
        int id = 0;
        try {
            // The id is trimmed before parsing. A null or non-numeric id such as "abc" leaves 0.
            id = appId == null ? 0 : Integer.parseInt(appId.trim());
        } catch (NumberFormatException ignored) {
        }
        this.appId = id;
    }

    @Override
    public Address getAddress(Context context) {
        return null;
    }

    @Override
    public int getAppId() {
        return appId;
    }

    @Override
    public String getInstallId() {
        // "tt_sdk_ids" is a different file from PreferenceHelper's "tt_sdk_prefs", so this install
        // id is separate from the one CoreManager keeps.
        SharedPreferences prefs = context.getSharedPreferences("tt_sdk_ids", Context.MODE_PRIVATE);
        String iid = prefs.getString("install_id", null);
        if (iid == null) {
            iid = UUID.randomUUID().toString();
            prefs.edit().putString("install_id", iid).apply();
        }
        return iid;
    }

    @Override
    public String getDeviceId() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @Override
    public int getVersionCode() {
        try {
            // The cast keeps only the low 32 bits of the long version code. Any failure to look it
            // up returns 0.
            return (int) context.getPackageManager().getPackageInfo(context.getPackageName(), 0).getLongVersionCode();
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public String getRegion() {
        // The country code can be empty when the default locale has no region.
        return Locale.getDefault().getCountry();
    }

    @Override
    public String[] getConfigUrls() {
        String server = System.getProperty(SERVER_PROPERTY);
        // Gives an empty array when the property is unset or empty, and otherwise a single-element
        // list holding the server.
        return TextUtils.isEmpty(server) ? new String[0] : new String[]{server};
    }
}
