// Starts the ads' stand-in servers on loopback (the config server and the CSJ ad server) and points the app's
// settings (system properties fumiad.config.url, ttad.server.url) at them. The GDT stand-in runs in-process.
package standin.ads;

import java.io.IOException;

public final class AdStandIns {
    private AdStandIns() {
    }

    public static void start() throws IOException {
        System.setProperty("fumiad.config.url", new AdConfigServer().start("/getConfig"));
        System.setProperty("ttad.server.url", new AdNetworkServer().start("/api/ad"));
    }
}
