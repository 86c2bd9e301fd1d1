/*
 * Reports whether any SDK activity, service or provider is declared in a process other than the
 * app's main one. It reads the package's manifest once and caches the answer for the rest of the
 * process.
 */
package com.bytedance.sdk.openadsdk.multipro;

import android.content.Context;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.bytedance.sdk.openadsdk.core.AppContextProvider;

/** Whether the ad SDK runs in several processes: some of its components are declared in a process of their own. */
public final class MultiProcessUtils {
    private static final String SDK_PACKAGE = "com.bytedance.sdk.openadsdk.";
    /**
     * Null until worked out; volatile so other threads see the stored answer.
     */
    private static volatile Boolean multiProcess;

    private MultiProcessUtils() {
    }

    public static boolean isMultiProcess() {
        if (multiProcess == null) {
            Context context = AppContextProvider.getContext();
            if (context == null) {
                // Without a context, false is returned but not cached, so a later call checks
                // again.
                return false;
            }
            multiProcess = hasSdkComponentInOtherProcess(context);
        }
        return multiProcess;
    }

    private static boolean hasSdkComponentInOtherProcess(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES | PackageManager.GET_PROVIDERS);
            // Any of the three arrays may be null when the package declares none of that kind.
            for (ComponentInfo[] group : new ComponentInfo[][]{info.activities, info.services, info.providers}) {
                if (group == null) {
                    continue;
                }
                for (ComponentInfo c : group) {
                    // For example, a service whose class starts with com.bytedance.sdk.openadsdk.
                    // and whose processName is the package name plus ":ad" counts. A component
                    // with a null process name runs in the main process and does not count.
                    if (c.name.startsWith(SDK_PACKAGE) && c.processName != null && !c.processName.equals(context.getPackageName())) {
                        return true;
                    }
                }
            }
        } catch (Exception ignored) {
        }
        // A failed package lookup also yields false, and that false is cached.
        return false;
    }
}
