// Stand-in for the ad SDK's download library (not served): the downloader's settings as JSON.
package vendor.download.sdk.downloader.base.depend;

import org.json.JSONObject;

public interface JsonSupplier {
    JSONObject getJson();
}
