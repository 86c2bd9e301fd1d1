// Stand-in for the ad SDK's download library (not served, obfuscated name kept): the event options of a download: b(countdown), g(cache mode), d/h(flags), c(ad).
package h.n.a.b.a.a.a;

public class b {
    public int countdown;
    public int cacheMode;
    public boolean d;
    public boolean h;
    public Object ad;

    public b b(int countdown) {
        this.countdown = countdown;
        return this;
    }

    public b g(int cacheMode) {
        this.cacheMode = cacheMode;
        return this;
    }

    public b d(boolean d) {
        this.d = d;
        return this;
    }

    public b h(boolean h) {
        this.h = h;
        return this;
    }

    public b c(Object ad) {
        this.ad = ad;
        return this;
    }
}
