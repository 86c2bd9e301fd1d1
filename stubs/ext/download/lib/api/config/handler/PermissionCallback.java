// Stand-in for the ad SDK's download library (not served): the permission hook the library asks before it writes.
package ext.download.lib.api.config.handler;

import android.app.Activity;
import android.content.Context;

public interface PermissionCallback {
    void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

    boolean hasPermission(Context context, String permission);

    void requestPermissions(Activity activity, String[] permissions, PermissionResultListener callback);
}
