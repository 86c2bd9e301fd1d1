// Stand-in for the ad SDK's download library (not served, obfuscated name kept): the model of one download; built with c_2.b: i(id), t(name), s/y(flags), k(log extra), l(extra),
// x(label or title), z(url), r(deep link), m(flag), u(multi-process), j(options); a() builds it.
package h.n.a.b.a.a;

import org.json.JSONObject;

public class c_2 {
    public long id;
    public String name;
    public String logExtra;
    public JSONObject extra;
    public String label;
    public String url;
    public String deepLink;
    public boolean multiProcess;
    public h.n.a.a.a.e.b options;

    public static class b {
        private final c_2 model = new c_2();

        public b i(long id) {
            model.id = id;
            return this;
        }

        public b t(String name) {
            model.name = name;
            return this;
        }

        public b s(boolean flag) {
            return this;
        }

        public b y(boolean flag) {
            return this;
        }

        public b k(String logExtra) {
            model.logExtra = logExtra;
            return this;
        }

        public b l(JSONObject extra) {
            model.extra = extra;
            return this;
        }

        public b x(String label) {
            model.label = label;
            return this;
        }

        public b z(String url) {
            model.url = url;
            return this;
        }

        public b r(String deepLink) {
            model.deepLink = deepLink;
            return this;
        }

        public b m(boolean flag) {
            return this;
        }

        public b u(boolean multiProcess) {
            model.multiProcess = multiProcess;
            return this;
        }

        public b j(h.n.a.a.a.e.b options) {
            model.options = options;
            return this;
        }

        public c_2 a() {
            return model;
        }
    }
}
