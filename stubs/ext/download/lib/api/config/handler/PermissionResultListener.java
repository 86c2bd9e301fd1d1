// Stand-in for the ad SDK's download library (not served): the answer to a permission request.
package ext.download.lib.api.config.handler;

public interface PermissionResultListener {
    void onGranted();

    void onDenied(String permission);
}
