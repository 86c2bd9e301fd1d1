// Stand-in for the ad SDK's download library (not served): may stop the library from starting an activity.
package vendor.download.sdk.downloader.base.depend;

import android.content.Intent;

public interface ActivityInterceptor {
    boolean intercept(Intent intent);
}
