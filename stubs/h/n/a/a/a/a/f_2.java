// Stand-in for the ad SDK's download library (not served, obfuscated name kept): the host's event-log hook: a(event) logs a v3 event, b(event) a plain one.
package h.n.a.a.a.a;

import h.n.a.a.a.e.c_2;

public interface f_2 {
    void a(c_2 event);

    void b(c_2 event);
}
