// Stand-in for the ad SDK's download library (not served): the button a download was asked from (no member is read).
package ext.download.lib.api.config.model;

public class DownloadDialogButton {
}
