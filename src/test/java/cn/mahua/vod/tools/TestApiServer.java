package cn.mahua.vod.tools;

import app.api.ApiClient;
import okhttp3.mockwebserver.MockWebServer;
import org.junit.rules.ExternalResource;

/**
 * Class rule: a MockWebServer on loopback that the app's API setting points at (App.onCreate reads the setting for
 * each test).
 */
public class TestApiServer extends ExternalResource {
    public final MockWebServer server = new MockWebServer();

    @Override
    protected void before() throws Throwable {
        server.start();
        System.setProperty(ApiClient.BASE_URL_PROPERTY, server.url("/").toString());
    }

    @Override
    protected void after() {
        System.clearProperty(ApiClient.BASE_URL_PROPERTY);
        try {
            server.shutdown();
        } catch (java.io.IOException ignored) {
        }
    }
}
