/*
 * Checks that EventReporter turns one ActionStats record into a request to the /stats path whose
 * body parses as JSON. AdServerRule provides the mock server (ad.server) that the reporter is
 * expected to reach.
 */
package com.bytedance.sdk.openadsdk.stats.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.bytedance.sdk.openadsdk.core.AdServerRule;
import com.bytedance.sdk.openadsdk.executor.stats.ActionStats;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class EventReporterTest {
    @Rule
    public final AdServerRule ad = new AdServerRule();

    /** The pool's action stats become a stats payload that is POSTed to the stats endpoint as JSON. */
    @Test
    public void actionStatsAreSentAsAStatsPayload() throws Exception {
        // The queued "{}" answers the reporter's request.
        ad.server.enqueue(new MockResponse().setBody("{}"));
        new EventReporter().onActionStats(new ActionStats("io", 1, 2, 1000L, 50L, 30L, 0L, 3));

        // Waits up to five seconds and gives null if nothing arrives, which the next assertion
        // catches; the sending may happen off the test thread.
        RecordedRequest request = ad.server.takeRequest(5, TimeUnit.SECONDS);
        assertNotNull(request);
        assertEquals("/stats", request.getPath());
        // Not an assertion: the JSONObject constructor throws if the body is not a JSON object,
        // and that fails the test.
        new JSONObject(request.getBody().readUtf8());
    }
}
