// Stand-in for the ad SDK's download library (not served, obfuscated name kept): the event tags of a download: b(click tag), f(refer tag), i/n/l/t/p(labels), c/j(flags).
package h.n.a.b.a.a.b;

public class b_2 {
    public String clickTag;
    public String referTag;
    public String i;
    public String n;
    public String l;
    public String t;
    public String p;
    public boolean c;
    public boolean j;

    public b_2 b(String tag) {
        this.clickTag = tag;
        return this;
    }

    public b_2 f(String tag) {
        this.referTag = tag;
        return this;
    }

    public b_2 i(String s) {
        this.i = s;
        return this;
    }

    public b_2 n(String s) {
        this.n = s;
        return this;
    }

    public b_2 l(String s) {
        this.l = s;
        return this;
    }

    public b_2 t(String s) {
        this.t = s;
        return this;
    }

    public b_2 p(String s) {
        this.p = s;
        return this;
    }

    public b_2 c(boolean c) {
        this.c = c;
        return this;
    }

    public b_2 j(boolean j) {
        this.j = j;
        return this;
    }
}
