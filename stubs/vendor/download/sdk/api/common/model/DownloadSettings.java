// Stand-in for the ad SDK's download library (not served): settings of one requested download (no member is read).
package vendor.download.sdk.api.common.model;

public class DownloadSettings {
}
