// Stand-in for the ad SDK's download library (not served, obfuscated name kept): the host's network hook: sends (method, url, params) and answers the callback.
package h.n.a.a.a.a;

import java.util.Map;

public interface g_2 {
    void a(String method, String url, Map<String, Object> params, p_2 listener);
}
