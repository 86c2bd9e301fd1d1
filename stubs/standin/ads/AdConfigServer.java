// Stand-in for the ad aggregator's config server (GET /getConfig?userName=): answers the ad ids of the user
// named in the request, from stubs/data/ads/fumi_config.json ("users" -> ids); an unknown user gets code 1.
package standin.ads;

import org.json.JSONObject;

import java.util.Map;

class AdConfigServer extends StandInServer {
    AdConfigServer() {
        super(System.getProperty("fumiad.config.file", "stubs/data/ads/fumi_config.json"));
    }

    @Override
    JSONObject answer(Map<String, String> query, JSONObject data) throws Exception {
        JSONObject user = data.getJSONObject("users").optJSONObject(String.valueOf(query.get("userName")));
        if (user == null) {
            return error(1, "unknown user");
        }
        return new JSONObject().put("code", 0).put("msg", "ok").put("data", user);
    }
}
