package app.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Build;
import android.os.Message;

import org.robolectric.RuntimeEnvironment;

import app.net.listener.NetworkGuard;
import app.net.request.NetTestSupport;

import com.bytedance.sdk.adnet.NetGlobals;
import com.bytedance.sdk.openadsdk.core.SdkNetParams;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoReporterTest {
    private MockWebServer server;
    private Context ctx;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        ctx = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty(SdkNetParams.SERVER_PROPERTY);
        server.shutdown();
    }

    private static void start(DeviceInfoReporter reporter) throws InterruptedException {
        NetTestSupport.await(() -> true);
        if (!reporter.startRequest(true)) {
            // a fetch started by an earlier test's app ended with that test's looper: end it as failed
            reporter.handleMessage(Message.obtain(null, 102));
            assertTrue(reporter.startRequest(true));
        }
    }

    private static boolean startAgainWhenIdle(DeviceInfoReporter reporter) throws InterruptedException {
        boolean[] started = {false};
        NetTestSupport.await(() -> started[0] = reporter.startRequest(true));
        return started[0];
    }

    /** The app's start (App -> CoreManager.init) set up the stack; a fetch asks the configured server with the device params. */
    @Test
    public void fetchAsksConfiguredServerWithDeviceParams() throws Exception {
        assertNotNull(NetGlobals.getParams());
        assertNotNull(NetworkGuard.getInstance().getConfigManager());
        server.enqueue(new MockResponse().setHeader("Content-Type", "application/json").setBody("{\"message\":\"success\"}"));
        System.setProperty(SdkNetParams.SERVER_PROPERTY, server.url("/").toString());
        DeviceInfoReporter reporter = DeviceInfoReporter.getInstance(ctx);
        start(reporter);
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertNotNull(request);
        assertEquals("GET", request.getMethod());
        assertTrue(request.getPath(), request.getPath().contains("=" + Build.SUPPORTED_ABIS[0]));
    }

    /** A reply with the success code but no data ends as failed too, so a later fetch can start again. */
    @Test
    public void successCodeWithoutDataFailsAndAllowsNextFetch() throws Exception {
        server.enqueue(new MockResponse().setHeader("Content-Type", "application/json").setBody("{\"\":\"\"}"));
        System.setProperty(SdkNetParams.SERVER_PROPERTY, server.url("/").toString());
        DeviceInfoReporter reporter = DeviceInfoReporter.getInstance(ctx);
        start(reporter);
        assertNotNull(server.takeRequest(5, TimeUnit.SECONDS));
        assertTrue(startAgainWhenIdle(reporter));
    }

    /** With no server configured the fetch ends as failed, so a later fetch can start again. */
    @Test
    public void emptyServerListFailsAndAllowsNextFetch() throws Exception {
        DeviceInfoReporter reporter = DeviceInfoReporter.getInstance(ctx);
        start(reporter);
        assertTrue(startAgainWhenIdle(reporter));
        assertEquals(0, server.getRequestCount());
    }
}
