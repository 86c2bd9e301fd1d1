// Stand-in for the ad SDK's download library (not served): the target-SDK lookup of an activity.
package ext.download.lib.util;

import android.app.Activity;

public class DownloadUtils {
    public static class ActivityTargetSdk {
        public static int getTargetSdkVersion(Activity activity) {
            return activity.getApplicationInfo().targetSdkVersion;
        }
    }
}
