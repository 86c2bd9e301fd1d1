/*
 * Before each test the server binds a free loopback port, and its URL replaces the server
 * property; after it, the saved value comes back or the property is cleared, and the server shuts
 * down.
 */
package com.bytedance.sdk.openadsdk.core;

import okhttp3.mockwebserver.MockWebServer;

import org.junit.rules.ExternalResource;

import java.net.InetAddress;

/** A loopback ad server for a test, with the setting adsdk.server pointed at it (and restored after). */
public class AdServerRule extends ExternalResource {
    public final MockWebServer server = new MockWebServer();
    /**
     * The property's value before the test, or null when it was unset.
     */
    private String old;

    @Override
    protected void before() throws Throwable {
        server.start(InetAddress.getLoopbackAddress(), 0);
        old = System.getProperty(SdkNetParams.SERVER_PROPERTY);
        System.setProperty(SdkNetParams.SERVER_PROPERTY, "http://127.0.0.1:" + server.getPort());
    }

    @Override
    protected void after() {
        // Cleared rather than set back when it was unset, since System.setProperty rejects a null
        // value.
        if (old == null) System.clearProperty(SdkNetParams.SERVER_PROPERTY);
        else System.setProperty(SdkNetParams.SERVER_PROPERTY, old);
        // An error while shutting down is ignored, so it cannot fail a test that already ran.
        try {
            server.shutdown();
        } catch (Exception ignored) {
        }
    }
}
