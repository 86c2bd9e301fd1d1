/*
 * Tests the settings fetch started by CoreManager.init. Each test points the SDK's server property
 * at its own MockWebServer, queues answers, and checks the requests, the state of the
 * SettingsManager and the saved shared preferences. setUp sets ConfigLoader's last pull time to 0
 * so that a fetch in an earlier test cannot block this one. tearDown restores the property. The
 * last test calls SettingsManager.onResult directly, without the server.
 */
package com.bytedance.sdk.openadsdk.core.applist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.bytedance.sdk.openadsdk.core.AppContextProvider;
import com.bytedance.sdk.openadsdk.core.CoreManager;
import com.bytedance.sdk.openadsdk.core.SdkNetParams;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/** The SDK settings: fetched from the ad server when the SDK is started with the app id, applied and saved. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFetchTest {
    private final MockWebServer server = new MockWebServer();
    private String oldServer;

    @Before
    public void setUp() throws Exception {
        server.start();
        oldServer = System.getProperty(SdkNetParams.SERVER_PROPERTY);
        System.setProperty(SdkNetParams.SERVER_PROPERTY, "http://127.0.0.1:" + server.getPort());
        // Without this reset, a fetch made within the ten-minute window by an earlier test would
        // suppress this test's fetch.
        ConfigLoader.getLastPullMs().set(0);
    }

    @After
    public void tearDown() throws Exception {
        // Cleared when it was unset before, since setProperty takes no null value.
        if (oldServer == null) System.clearProperty(SdkNetParams.SERVER_PROPERTY);
        else System.setProperty(SdkNetParams.SERVER_PROPERTY, oldServer);
        server.shutdown();
    }

    /** The settings file (its name and keys are hidden strings, so "" here). */
    private static SharedPreferences store() {
        return AppContextProvider.getContext().getSharedPreferences("", Context.MODE_PRIVATE);
    }

    @Test
    public void settingsFetchedAtTheSdkStartAreAppliedAndSaved() throws Exception {
        server.enqueue(new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody("{\"message\":\"success\",\"max_cache_count\":20}"));
        SettingsManager settings = AppContextProvider.getSettingsManager();
        // Both getters return one shared instance, so the checks below see what the fetch applied.
        assertSame(settings, AppContextProvider.getSettings());
        // Emptied with a synchronous commit, so that a non-empty file afterwards can only come
        // from this fetch.
        store().edit().clear().commit();

        CoreManager.init(RuntimeEnvironment.getApplication(), "5100001");

        // Waits up to 10 seconds for the fetch to reach the server; the null check fails the test
        // if none came.
        RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
        assertNotNull(request);
        assertEquals("POST", request.getMethod());
        // The save can land after the request is received, so the file is polled for up to 10
        // seconds. If the deadline passes, the final assertion fails.
        long deadline = System.currentTimeMillis() + 10000;
        while (store().getAll().isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertTrue(ConfigLoader.isSdkReady());
        assertTrue(settings.isEnabled());
        assertNotNull(settings.getWhiteList());
        assertFalse(store().getAll().isEmpty());
    }

    /** A second start within ten minutes asks the server no more. */
    @Test
    public void fetchIsRateLimited() throws Exception {
        // Two answers are queued, so a second request, if one were made, would be answered and
        // recorded.
        server.enqueue(new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody("{}"));
        server.enqueue(new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody("{}"));
        CoreManager.init(RuntimeEnvironment.getApplication(), "5100001");
        // The first start fetches, because setUp cleared the last pull time.
        assertNotNull(server.takeRequest(10, TimeUnit.SECONDS));
        CoreManager.init(RuntimeEnvironment.getApplication(), "5100001");
        // The second start, right after the first, makes no request within 500 ms.
        assertNull(server.takeRequest(500, TimeUnit.MILLISECONDS));
    }

    /** Settings fetched again replace the event triggers instead of adding to them (the keys are hidden, so ""). */
    @Test
    public void eventTriggersAreReplacedOnEachFetch() throws Exception {
        SettingsManager settings = new SettingsManager();
        // One empty object under the key "" is applied twice. A size of one afterwards shows the
        // second result replaced the list instead of adding to it.
        JSONObject data = new JSONObject("{\"\":[{}]}");
        settings.onResult(data);
        settings.onResult(data);
        assertEquals(1, settings.getEventConfigs().size());
    }
}
