/*
 * Fills a JSON object with app identity and version fields for the IdLoader pipeline. Values set
 * in AppConfigStore take precedence. Otherwise the fields fall back to this app's PackageInfo from
 * PackageManager, or to an empty string or 0. Every key comes from decodeText. parseConfig returns
 * true when the version section completes and false, after logging, if it throws. JSONException
 * from the first package-name puts is not caught and propagates.
 */
package app.device;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PackageInfoCollector extends IdLoader {
    private final Context context;
    private final AppConfigStore config;

    public PackageInfoCollector(Context context, AppConfigStore config) {
        super(false, false);
        this.context = context;
        this.config = config;
    }

    private static String decodeText(String s) {
        StringBuilder builder = new StringBuilder();
        char[] chars = s.toCharArray();

        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    builder.append((char) (chars[i] ^ 0x2ec88));
                    break;
                case 1:
                    builder.append((char) (chars[i] ^ 0x56d7c94f));
                    break;
                case 2:
                    builder.append((char) (chars[i] ^ 0xee94dd40));
                    break;
                default:
                    builder.append((char) (~chars[i]));
            }
        }

        return builder.toString();
    }

    @Override
    public boolean parseConfig(JSONObject object) throws JSONException {
        String packageName = this.context.getPackageName();
        // With a cloud package configured, that package is reported under the main key and the
        // real package name goes under a second key. Otherwise the real name fills the main key.
        boolean noCloudPackage = TextUtils.isEmpty(this.config.getCloudPackage());
        PackageInfo info = null;
        String packageKey = decodeText("").intern();
        if (noCloudPackage) {
            object.put(packageKey, packageName);
        } else {
            if (Logger.debugEnabled) {
                Logger.debug(decodeText("")
                        .intern(), null);
            }

            object.put(packageKey, this.config.getCloudPackage());
            object.put(decodeText("")
                    .intern(), packageName);
        }

        // A lookup failure is ignored and info stays null; every later use of info handles that
        // null.
        try {
            info = this.context.getPackageManager()
                    .getPackageInfo(packageName, 0);
        } catch (Throwable ignored) {
        }

        try {
            int versionCode;
            if (info != null) {
                // The one versionCode fetched here serves as the fallback for all three code keys
                // below.
                versionCode = info.versionCode;
            } else {
                versionCode = 0;
            }

            String versionKey = decodeText("").intern();
            if (!TextUtils.isEmpty(this.config.getVersion())) {
                object.put(versionKey, this.config.getVersion());
            } else {
                // If there is no configured version and no PackageInfo, the version is an empty
                // string.
                object.put(versionKey, info != null ? info.versionName : "");
            }

            String versionMinorKey = decodeText("").intern();
            if (!TextUtils.isEmpty(this.config.getVersionMinor())) {
                object.put(versionMinorKey, this.config.getVersionMinor());
            } else {
                // The minor version has no PackageInfo fallback and defaults to an empty string.
                object.put(versionMinorKey, "");
            }

            String versionCodeKey = decodeText("").intern();
            // 0 counts as unset, so a configured 0 cannot override. For example, config codes of 0
            // and a package versionCode of 120 put 120 under all three keys.
            if (this.config.getVersionCode() != 0) {
                object.put(versionCodeKey, this.config.getVersionCode());
            } else {
                object.put(versionCodeKey, versionCode);
            }

            String updateVersionCodeKey = decodeText("").intern();
            if (this.config.getUpdateVersionCode() != 0) {
                object.put(updateVersionCodeKey, this.config.getUpdateVersionCode());
            } else {
                object.put(updateVersionCodeKey, versionCode);
            }

            String manifestVersionCodeKey = decodeText("").intern();
            if (this.config.getManifestVersionCode() != 0) {
                object.put(manifestVersionCodeKey, this.config.getManifestVersionCode());
            } else {
                object.put(manifestVersionCodeKey, versionCode);
            }

            // Optional keys are left out entirely when the configured value is empty.
            if (!TextUtils.isEmpty(this.config.getAppName())) {
                object.put(decodeText("").intern(),
                        this.config.getAppName()
                );
            }

            if (!TextUtils.isEmpty(this.config.getTweakedChannel())) {
                object.put(decodeText("").intern(),
                        this.config.getTweakedChannel()
                );
            }

            if (info != null) {
                ApplicationInfo applicationInfo = info.applicationInfo;
                // A labelRes of 0 means the app has no label resource. An error from getString
                // lands in the catch below and makes the result false.
                if (applicationInfo != null && applicationInfo.labelRes > 0) {
                    object.put(decodeText("").intern(),
                            this.context.getString(applicationInfo.labelRes)
                    );
                }
            }

            return true;
        } catch (Throwable e) {
            Logger.logError(e);
            return false;
        }
    }
}
