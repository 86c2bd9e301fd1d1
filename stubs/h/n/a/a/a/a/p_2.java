// Stand-in for the ad SDK's download library (not served, obfuscated name kept): the network hook's callback: a(body) on success, a(error) on failure.
package h.n.a.a.a.a;

public interface p_2 {
    void a(String body);

    void a(Throwable error);
}
