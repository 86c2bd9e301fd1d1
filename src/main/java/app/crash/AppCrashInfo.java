/*
 * Answers the crash reporter's questions about the app: the package name as app id, the package's
 * versionName as version, and the channel from CrashContext. Each map or list answer is a new,
 * empty collection.
 */
package app.crash;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's own answers to the crash SDK: app id, version, channel.
 */
public class AppCrashInfo implements PhoneStateCallback {

    private final Context context;

    public AppCrashInfo(Context context) {
        this.context = context;
    }

    @Override
    public Map<String, Object> getExtraData() {
        return new HashMap<>();
    }

    @Override
    public String getAppId() {
        return context.getPackageName();
    }

    @Override
    public String getAppVersion() {
        try {
            // If the package lookup fails, the version comes back as an empty string and no
            // exception is thrown.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public String getChannel() {
        return CrashContext.getChannel();
    }

    @Override
    public Map<String, Integer> getIntegerParams() {
        return new HashMap<>();
    }

    @Override
    public List<String> getBlockList() {
        return new ArrayList<>();
    }

    @Override
    public Map<String, Object> getObjectParams() {
        return new HashMap<>();
    }
}
