// Stand-in for the ad SDK's download library (not served): the library's mode.
package vendor.download.sdk.api.common.model;

public class DownloadConfig {
    public int mode;

    public void setMode(int mode) {
        this.mode = mode;
    }
}
