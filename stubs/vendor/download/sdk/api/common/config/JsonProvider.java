// Stand-in for the ad SDK's download library (not served): the host's settings as JSON.
package vendor.download.sdk.api.common.config;

import org.json.JSONObject;

public interface JsonProvider {
    JSONObject provideJson();
}
