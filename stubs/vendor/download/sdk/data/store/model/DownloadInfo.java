// Stand-in for the ad SDK's download library (not served): what the library keeps of one requested download.
package vendor.download.sdk.data.store.model;

import org.json.JSONObject;

public class DownloadInfo {
    private final JSONObject extra;

    public DownloadInfo(JSONObject extra) {
        this.extra = extra;
    }

    public JSONObject getExtra() {
        return extra;
    }
}
