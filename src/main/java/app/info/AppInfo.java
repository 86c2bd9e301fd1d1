/*
 * Gathers app metadata for reports from a PhoneStateCallback configuration, falling back to the
 * package manager and then to SystemInfoUtils. collectInfo adds version name, version code and a
 * channel entry to the configuration's extra-data map, but only when needsFill reports required
 * keys missing. getExtras caches the configuration's object parameters after the first non-null
 * fetch.
 */
package app.info;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.crash.PhoneStateCallback;
import app.crash.SystemInfoUtils;

import java.util.HashMap;
import java.util.Map;

public class AppInfo {

    private Context context;
    private PhoneStateCallback config;
    private Map<String, Object> cachedInfo;

    public AppInfo(@NonNull Context context, @NonNull PhoneStateCallback config) {
        this.context = context;
        this.config = config;
    }

    /**
     * True for a null or empty map, when both of the first two keys are absent, or when either of
     * the last two is absent.
     */
    public static boolean needsFill(Map<String, Object> map) {
        return map == null || map.isEmpty() ||
                (!map.containsKey(keep("").intern()) && !map.containsKey(keep("").intern())) ||
                !map.containsKey(keep("").intern()) ||
                !map.containsKey(keep("").intern());
    }

    @Nullable
    public Map<String, Object> collectInfo() {
        String versionName = keep("").intern();
        String devChannel = keep("").intern();
        String versionCode = keep("").intern();
        // Entries are put straight into the map the configuration returned, not into a copy made
        // here.
        Map<String, Object> extraData = config.getExtraData();
        if (extraData == null) {
            extraData = new HashMap<>(4);
        }
        if (needsFill(extraData)) {
            PackageInfo packageInfo;
            try {
                PackageManager pm = context.getPackageManager();
                packageInfo = pm.getPackageInfo(context.getPackageName(),
                        PackageManager.GET_META_DATA);
                extraData.put(versionName, packageInfo.versionName);
                extraData.put(versionCode, packageInfo.versionCode);
                Object channel = null;
                // An existing channel entry is kept; otherwise the metadata value is used, and if
                // metadata is null or lacks it, the version code stands in.
                Object tmp = extraData.get(devChannel);
                if (tmp == null) {
                    Bundle metaData = packageInfo.applicationInfo.metaData;
                    if (metaData != null) {
                        channel = metaData.get(keep("").intern());
                    }
                    if (channel == null) channel = extraData.get(versionCode);
                    extraData.put(devChannel, channel);
                }
            } catch (Throwable e) {
                extraData.put(versionName, SystemInfoUtils.getConfigString(context));
                extraData.put(versionCode, SystemInfoUtils.getConfigInt(context));
                if (extraData.get(devChannel) == null) {
                    extraData.put(devChannel, extraData.get(versionCode));
                }
            }
        }
        return extraData;
    }

    @Nullable
    public Map<String, Object> getExtras() {
        // A null result isn't cached, so the configuration is asked again on the next call.
        if (cachedInfo == null) {
            cachedInfo = config.getObjectParams();
        }
        return cachedInfo;
    }

    @NonNull
    public PhoneStateCallback getConfig() {
        return config;
    }

    public String getDeviceId() {
        return SystemInfoUtils.getProcessName(context);
    }

    public String getChannel() {
        return config.getAppId();
    }

    /**
     * Transforms each char by position: XOR with one of three constants for indices 0–2 mod 4,
     * bitwise NOT for index 3 mod 4.
     */
    private static String keep(String src) {
        StringBuilder builder = new StringBuilder();
        char[] cs = src.toCharArray();
        int i = 0;
        while (true) {
            if (i >= cs.length) break;
            int flag = i % 4;
            switch (flag) {
                case 0:
                    builder.append((char) (cs[i] ^ 0x48e0e));
                    break;
                case 1:
                    builder.append((char) (cs[i] ^ 0x588fcca3));
                    break;
                case 2:
                    builder.append((char) (cs[i] ^ 0xef3dceaf));
                    break;
                default:
                    builder.append((char) ~cs[i]);
                    break;
            }
            i++;
        }
        return builder.toString();
    }
}
