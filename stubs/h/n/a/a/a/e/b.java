// Stand-in for the ad SDK's download library (not served, obfuscated name kept): the deep-link/feedback options of a download: b(id), c(text), d(value), e(brand).
package h.n.a.a.a.e;

public class b {
    public long id;
    public String text;
    public String value;
    public String brand;

    public b b(long id) {
        this.id = id;
        return this;
    }

    public b c(String text) {
        this.text = text;
        return this;
    }

    public b d(String value) {
        this.value = value;
        return this;
    }

    public b e(String brand) {
        this.brand = brand;
        return this;
    }
}
