package cn.mahua.vod.tools;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.api.ApiClient;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.rules.ExternalResource;

/**
 * Class rule: a MockWebServer on loopback that the app's API setting points at (App.onCreate reads the setting for
 * each test). Answers from its queue, or, once a route is set, by path (404 for the others).
 */
public class TestApiServer extends ExternalResource {
    public final MockWebServer server = new MockWebServer();
    private final Map<String, String> routes = new ConcurrentHashMap<>();
    /** Paths (with query) of the requests answered by route. */
    public final List<String> paths = Collections.synchronizedList(new ArrayList<>());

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

    /** Forgets the routes and the paths (the server lives for the whole class). */
    public void reset() {
        routes.clear();
        paths.clear();
    }

    /** Answers requests to the path with {"code":1,"msg":"ok","data":<data>}. */
    public void route(String path, String data) {
        routes.put(path, "{\"code\":1,\"msg\":\"ok\",\"data\":" + data + "}");
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                paths.add(request.getPath());
                String body = routes.get(request.getRequestUrl().encodedPath());
                return body != null ? new MockResponse().setBody(body)
                        : new MockResponse().setResponseCode(404).setBody("{\"code\":404,\"msg\":\"not found\"}");
            }
        });
    }

    public int count(String pathPrefix) {
        synchronized (paths) {
            return (int) paths.stream().filter(p -> p.startsWith(pathPrefix)).count();
        }
    }

    /** Runs the main looper until the condition holds (the API's answers come from a background thread). */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(10);
        }
        throw new AssertionError("condition not met in 5 s");
    }
}
