// Stand-in for the ad SDK's download library (not served, obfuscated name kept): one log event: a() tag, b() label, c() ad id, d() extra.
package h.n.a.a.a.e;

import org.json.JSONObject;

public class c_2 {
    private final String tag;
    private final String label;
    private final long id;
    private final JSONObject extra;

    public c_2(String tag, String label, long id, JSONObject extra) {
        this.tag = tag;
        this.label = label;
        this.id = id;
        this.extra = extra;
    }

    public String a() {
        return tag;
    }

    public String b() {
        return label;
    }

    public long c() {
        return id;
    }

    public JSONObject d() {
        return extra;
    }

    @Override
    public String toString() {
        return tag + "/" + label + "/" + id + " " + extra;
    }
}
