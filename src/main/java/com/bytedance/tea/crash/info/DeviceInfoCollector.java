/*
 * Gathers app, CPU, display, locale, build, network and carrier details, plus extras from the
 * registered reporter, into a single JSON object held by the instance. The static collect factory
 * makes an instance and runs every put step on the object returned by getInfo, so all writes land
 * in the extras field. Callers can then add a channel and an app version, or merge their own map,
 * into that same object. Most steps catch their own exceptions, so one failing source leaves the
 * others filled. JSON keys and several literal values come from the character transform at the
 * end.
 */
package com.bytedance.tea.crash.info;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import androidx.annotation.Nullable;

import app.crash.CrashContext;
import app.crash.Logger;
import app.crash.NetworkUtils;
import app.crash.RomDetector;
import app.crash.RomUtils;
import app.info.AppInfo;

import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public final class DeviceInfoCollector {
    private Context context;
    /**
     * The single accumulated result; every public method writes to and returns this same instance.
     */
    private JSONObject extras = new JSONObject();

    public DeviceInfoCollector(Context context) {
        this.context = context;
    }

    /**
     * The steps run in a fixed order on one shared object, and JSONObject.put replaces existing
     * keys, so a later step that writes the same key wins.
     */
    public static DeviceInfoCollector collect(Context context) {
        DeviceInfoCollector deviceInfoCollector = new DeviceInfoCollector(context);

        JSONObject info = deviceInfoCollector.getInfo();
        deviceInfoCollector.putAppInfo(info);
        deviceInfoCollector.putDisplayInfo(info);
        deviceInfoCollector.putLocaleInfo(info);
        deviceInfoCollector.putBuildInfo(info);
        deviceInfoCollector.putNetworkInfo(info);
        deviceInfoCollector.putCarrierInfo(info);
        deviceInfoCollector.putExtraParams(info);
        return deviceInfoCollector;
    }

    @SuppressLint("MissingPermission")
    private void putAppInfo(JSONObject job) {
        try {
            PackageManager pm = context.getPackageManager();
            String pkgName = context.getPackageName();

            // All puts in this method share one try, so an exception here or later skips every
            // remaining key in this method.
            PackageInfo pi = pm.getPackageInfo(pkgName, 0);
            ApplicationInfo ai = pi.applicationInfo;

            // A labelRes of 0 means the label is not a string resource, so only resource-backed
            // labels are recorded.
            if (null != ai && ai.labelRes > 0) {
                job.put(xorDecodeKey("").intern(), context.getString(ai.labelRes));
            }

            job.put(xorDecodeKey("").intern(), 22130);
            job.put(xorDecodeKey("").intern(), xorDecodeKey("").intern());
            job.put(xorDecodeKey("").intern(), xorDecodeKey("").intern());
            job.put(xorDecodeKey("").intern(), getOsVersion());
            job.put(xorDecodeKey("").intern(), Build.VERSION.SDK_INT);
            job.put(xorDecodeKey("").intern(), Build.MODEL);
            job.put(xorDecodeKey("").intern(), Build.BRAND);
            job.put(xorDecodeKey("").intern(), Build.MANUFACTURER);
            job.put(xorDecodeKey("").intern(), getCpuAbi());
        } catch (Exception e) {
        }
    }

    /**
     * Joins all supported ABIs with a decoded separator on API 21 and above, and otherwise uses
     * the single legacy CPU_ABI. For example, ["arm64-v8a", "armeabi-v7a"] becomes "arm64-v8a" +
     * separator + "armeabi-v7a". An empty result or an exception returns the decoded default
     * instead.
     */
    private String getCpuAbi() {
        String cpuInfo = xorDecodeKey("").intern();

        try {
            StringBuilder abiBuilder = new StringBuilder();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                    Build.SUPPORTED_ABIS.length > 0) {
                for (int itr = 0; itr < Build.SUPPORTED_ABIS.length; itr++) {
                    abiBuilder.append(Build.SUPPORTED_ABIS[itr]);
                    // The separator goes only between entries, never after the last one.
                    if (itr != Build.SUPPORTED_ABIS.length - 1) {
                        abiBuilder.append(xorDecodeKey("").intern());
                    }
                }
            } else {
                abiBuilder = new StringBuilder(Build.CPU_ABI);
            }
            if (TextUtils.isEmpty(abiBuilder.toString())) {
                return cpuInfo;
            }

            cpuInfo = abiBuilder.toString();
        } catch (Exception e) {
            Logger.logWarning(e);
        }

        return cpuInfo;
    }

    /**
     * Copies the reporter's extra map into a nested object, skipping empty keys and null values.
     * It adds nothing if the reporter, the target or the map is null. Only the copying loop and
     * the final put are inside the try.
     */
    private void putExtraParams(JSONObject info) {
        AppInfo ARInfo = CrashContext.getReporter();
        if (ARInfo == null) {
            return;
        }
        if (info == null) {
            return;
        }
        Map<String, Object> extraParams = ARInfo.getExtras();
        if (extraParams == null) {
            return;
        }
        try {
            JSONObject job = new JSONObject();
            for (String key : extraParams.keySet()) {
                if (TextUtils.isEmpty(key)) {
                    continue;
                }
                Object val = extraParams.get(key);
                if (val == null) {
                    continue;
                }
                job.put(key, val);
            }

            info.put(xorDecodeKey("").intern(), job);
        } catch (Exception e) {
            Logger.logWarning(e);
        }
    }

    /**
     * The release string is returned unchanged if it already contains the decoded marker;
     * otherwise the decoded suffix is appended.
     */
    private String getOsVersion() {
        String version = Build.VERSION.RELEASE;
        if (version.contains(xorDecodeKey("").intern())) {
            return version;
        } else {
            return version + xorDecodeKey("").intern();
        }
    }

    /**
     * Records both the raw densityDpi and a bucket label. DENSITY_MEDIUM and every density not
     * listed, such as 480, share the default label.
     */
    private void putDisplayInfo(JSONObject job) {
        try {
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            int density = displayMetrics.densityDpi;
            String densityDpi;
            switch (density) {
                case DisplayMetrics.DENSITY_LOW:
                    densityDpi = xorDecodeKey("").intern();
                    break;
                case DisplayMetrics.DENSITY_HIGH:
                    densityDpi = xorDecodeKey("").intern();
                    break;
                case DisplayMetrics.DENSITY_XHIGH:
                    densityDpi = xorDecodeKey("").intern();
                    break;
                case DisplayMetrics.DENSITY_MEDIUM:
                default:
                    densityDpi = xorDecodeKey("").intern();
                    break;
            }
            job.put(xorDecodeKey("").intern(), density);
            job.put(xorDecodeKey("").intern(), densityDpi);
            // The resolution is the height and then the width, joined by a decoded separator; for
            // example, 2340 and 1080 give "2340" + separator + "1080".
            job.put(xorDecodeKey("").intern(), displayMetrics.heightPixels + xorDecodeKey("").intern() + displayMetrics.widthPixels);
        } catch (Exception e) {
        }
    }

    private void putLocaleInfo(JSONObject job) {
        try {
            Configuration configuration = context.getResources().getConfiguration();
            // The language comes from the resource configuration, but the country comes from the
            // JVM default locale, so the two can differ.
            String language = configuration.locale.getLanguage();
            if (!TextUtils.isEmpty(language)) {
                job.put(xorDecodeKey("").intern(), language);
            }


            String country = Locale.getDefault().getCountry();
            if (!TextUtils.isEmpty(country)) {
                job.put(xorDecodeKey("").intern(), country);
            }

            // getRawOffset excludes daylight saving, and integer division truncates toward zero.
            // For example, +5:30 (19,800,000 ms) gives 5 and -3:30 gives -3. The result is then
            // clamped to [-12, 12], so a +14 hour zone is stored as 12.
            int timeZone = TimeZone.getDefault().getRawOffset() / (1000 * 60 * 60);
            if (timeZone < -12) {
                timeZone = -12;
            }
            if (timeZone > 12) {
                timeZone = 12;
            }
            job.put(xorDecodeKey("").intern(), timeZone);
        } catch (Exception e) {
        }
    }

    /**
     * Picks a prefix from the first RomDetector check that matches. Only when neither of the first
     * two checks matches are the default ROM property and a separator appended. The incremental
     * build string always goes last. A Throwable from any step skips both keys still to be
     * written.
     */
    private void putBuildInfo(JSONObject job) {
        StringBuilder builder = new StringBuilder();
        try {
            if (RomDetector.hasSystemClass()) {
                builder.append(xorDecodeKey("").intern());
            } else if (RomDetector.isDisplayOrUserMatch()) {
                builder.append(xorDecodeKey("").intern());
            } else {
                String romVersion = RomDetector.getDefaultProperty();
                if (RomDetector.matchesRomProperty(romVersion)) {
                    builder.append(xorDecodeKey("").intern());
                }

                if (!TextUtils.isEmpty(romVersion)) {
                    builder.append(romVersion);
                    builder.append(xorDecodeKey("").intern());
                }
            }

            builder.append(Build.VERSION.INCREMENTAL);

            if (builder.length() > 0) {
                job.put(xorDecodeKey("").intern(), builder.toString());
            }
            job.put(xorDecodeKey("").intern(), RomUtils.getRomVersion());
        } catch (Throwable e) {
        }
    }

    private void putNetworkInfo(JSONObject job) {
        try {
            job.put(xorDecodeKey("").intern(), NetworkUtils.getNetworkTypeName(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void putCarrierInfo(JSONObject job) {
        try {
            // The system service name is decoded; a null manager returns early and leaves no
            // carrier keys.
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(xorDecodeKey("").intern());
            if (telephonyManager == null) {
                return;
            }
            // The operator name and the MCC+MNC code are each stored only when they are non-empty.
            String name = telephonyManager.getNetworkOperatorName();
            if (!TextUtils.isEmpty(name)) {
                job.put(xorDecodeKey("").intern(), name);
            }
            String operatorCode = telephonyManager.getNetworkOperator();
            if (!TextUtils.isEmpty(operatorCode)) {
                job.put(xorDecodeKey("").intern(), operatorCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the live object rather than a copy, so changes made by callers show up here.
     */
    public JSONObject getInfo() {
        return extras;
    }

    /**
     * Overwrites any earlier channel. With Android's org.json, putting a null value removes the
     * key.
     */
    public JSONObject putChannel(String channel) {
        try {
            extras.put(xorDecodeKey("").intern(), channel);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return extras;
    }

    /**
     * The four decoded keys whose caller values in mergeExtra replace existing ones, converted to
     * an int when possible.
     */
    private static final String[] excludedKeys = {xorDecodeKey("").intern(), xorDecodeKey("").intern(), xorDecodeKey("").intern(), xorDecodeKey("").intern()};

    /**
     * A null map returns extras unchanged. First, caller entries are added only for keys not
     * already present, so collected values win. Next, caller values for the keys in excludedKeys
     * replace existing ones. Then a caller density is parsed into dpi when the caller gave no dpi.
     * Finally, a caller density_dpi value is stored under another decoded key and density_dpi
     * itself is removed from extras. Any throw stops the remaining steps but keeps the changes
     * already made.
     */
    public JSONObject mergeExtra(@Nullable Map<String, Object> keyValue) {
        final String dpi = xorDecodeKey("").intern();
        final String density = xorDecodeKey("").intern();
        final String density_dpi = xorDecodeKey("").intern();
        try {
            if (null == keyValue) {
                return extras;
            }

            for (Entry<String, Object> eachKey : keyValue.entrySet()) {
                if (!extras.has(eachKey.getKey())) {
                    extras.put(eachKey.getKey(), eachKey.getValue());
                }
            }

            for (String eachKey : excludedKeys) {
                if (keyValue.containsKey(eachKey)) {
                    try {
                        // A numeric String such as "320" is stored as the integer 320. A
                        // non-numeric String, or a non-String value that makes the cast throw, is
                        // stored exactly as given.
                        int temp = Integer.parseInt((String) keyValue.get(eachKey));
                        extras.put(eachKey, temp);
                    } catch (Exception e) {
                        extras.put(eachKey, keyValue.get(eachKey));
                    }
                }
            }

            if (keyValue.containsKey(density) && !keyValue.containsKey(dpi)) {
                // A parse failure here is not caught locally; it jumps to the outer catch and
                // skips the density_dpi step.
                int temp = Integer.parseInt((String) keyValue.get(density));
                extras.put(dpi, temp);
            }

            if (keyValue.containsKey(density_dpi)) {
                extras.put(xorDecodeKey("").intern(), keyValue.get(density_dpi));
                extras.remove(density_dpi);
            }
        } catch (Throwable ignored) {
        }

        return extras;
    }

    /**
     * A null or empty version is ignored, so any earlier value stays.
     */
    public JSONObject putAppVersion(String appVersion) {
        try {
            if (!TextUtils.isEmpty(appVersion)) {
                extras.put(xorDecodeKey("").intern(), appVersion);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return extras;
    }

    /**
     * Uses the same per-position scheme as the database helper's transform (XOR for positions 0 to
     * 2, complement for position 3) but with different constants.
     */
    private static String xorDecodeKey(String value) {
        StringBuilder s = new StringBuilder();
        final char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    s.append((char) (chars[i] ^ 0x4f264));
                    break;
                case 1:
                    s.append((char) (chars[i] ^ 0x59e02139));
                    break;
                case 2:
                    s.append((char) (chars[i] ^ 0xae87c64a));
                    break;
                default:
                    s.append((char) ~chars[i]);
                    break;
            }
        }
        return s.toString();
    }
}
