// Stand-in for the CSJ ad network's ad server (GET /api/ad?app_id=&code_id=&type=): answers the ad of the code id
// from stubs/data/ads/ttad_ads.json when the app id and the ad type match. Setting: system property ttad.noAd or
// env TTAD_NO_AD = true answers "no ad" (code 20001) to every request.
package standin.ads;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

class AdNetworkServer extends StandInServer {
    AdNetworkServer() {
        super(System.getProperty("ttad.ads.file", "stubs/data/ads/ttad_ads.json"));
    }

    @Override
    JSONObject answer(Map<String, String> query, JSONObject data) throws Exception {
        JSONArray apps = data.getJSONArray("apps");
        boolean known = false;
        for (int i = 0; i < apps.length(); i++) {
            known |= apps.getString(i).equals(query.get("app_id"));
        }
        if (!known) {
            return error(40001, "unknown app id");
        }
        JSONObject ad = data.getJSONObject("ads").optJSONObject(String.valueOf(query.get("code_id")));
        if (ad == null || !ad.optString("type").equals(query.get("type"))) {
            return error(40006, "code id does not match the ad type");
        }
        if (setting("ttad.noAd", "TTAD_NO_AD")) {
            return error(20001, "no ad");
        }
        return new JSONObject().put("code", 0).put("message", "ok").put("ads", new JSONArray().put(ad));
    }
}
