/*
 * One Robolectric test checking that a click on a splash ad ends as an upload to the ad server's
 * /log path whose body carries the ad's title. The ad server is a MockWebServer held by the
 * AdServerRule JUnit rule.
 */
package com.bytedance.sdk.openadsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.bytedance.sdk.openadsdk.core.AdServerRule;

import org.robolectric.RuntimeEnvironment;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AdEventLogTest {
    @Rule
    public final AdServerRule ad = new AdServerRule();

    /** A click on a splash ad goes through the SDK's event store (started by the app) to the ad server's log. */
    @Test
    public void splashClickIsUploaded() throws Exception {
        // Queues an empty JSON reply so the upload gets an answer.
        ad.server.enqueue(new MockResponse().setBody("{}"));
        Context ctx = RuntimeEnvironment.getApplication();
        SplashAdImpl splash = new SplashAdImpl(ctx, new JSONObject().put("title", "Spring sale").put("color", "#336699"));
        splash.getSplashView().performClick();

        // Waits at most five seconds; with no request it returns null and the next line fails.
        RecordedRequest request = ad.server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/log", request.getPath());
        assertTrue(request.getBody().readUtf8().contains("Spring sale"));
    }
}
