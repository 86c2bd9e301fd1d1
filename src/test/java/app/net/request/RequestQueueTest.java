/*
 * Runs the request queue end to end against a local MockWebServer. Each test enqueues a canned
 * reply and builds a request that reports into a RequestFuture. It then pumps the main looper
 * through NetTestSupport.await until the future is done. The asserted results cover charset
 * decoding, routing of errors, the HTTP method chosen by the method code, and form encoding,
 * checked on the recorded request afterwards.
 */
package app.net.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import app.net.core.Notifier;
import app.net.http.HttpResponse;

import com.bytedance.sdk.adnet.NetGlobals;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RequestQueueTest {
    /**
     * A fresh server per test, started in setUp and shut down in tearDown, so each test's requests
     * consume only that test's enqueued replies, in order.
     */
    private MockWebServer server;
    private Notifier queue;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        Context ctx = RuntimeEnvironment.getApplication();
        // Requests are built against the queue that NetGlobals returns for the Robolectric
        // application context.
        queue = NetGlobals.getRequestQueue(ctx);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void stringRequestGetsBodyThroughFuture() throws Exception {
        // The body has a non-ASCII character and declares utf-8, so "héllo" only comes back intact
        // if the body is decoded in the declared charset.
        server.enqueue(new MockResponse().setHeader("Content-Type", "text/plain; charset=utf-8").setBody("héllo"));
        RequestFuture<String> future = RequestFuture.create();
        // Method code 0 is expected to issue a GET, as the last assertion on the recorded request
        // checks; build(queue) submits the request.
        new StringRequest(0, server.url("/s").toString(), future).build(queue);
        // await returns false after 10 s without completion, which fails the test instead of
        // letting it hang.
        assertTrue(NetTestSupport.await(future::isDone));
        HttpResponse<String> response = future.getResult();
        assertTrue(response.isSuccess());
        assertEquals("héllo", response.result);
        assertEquals("GET", server.takeRequest().getMethod());
    }

    @Test
    public void httpErrorAndUnparsableBodyGoToErrorListener() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(404).setBody("missing"));
        RequestFuture<String> notFound = RequestFuture.create();
        new StringRequest(0, server.url("/x").toString(), notFound).build(queue);
        assertTrue(NetTestSupport.await(notFound::isDone));
        assertFalse(notFound.getResult().isSuccess());
        // A 404 arrives as an error rather than a result, and the error carries the raw network
        // response, so its status code can be read.
        assertEquals(404, notFound.getResult().error.networkResponse.statusCode);

        server.enqueue(new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody("not json"));
        RequestFuture<JSONObject> bad = RequestFuture.create();
        // Second case: a 200 reply whose body is not JSON. The parse failure must reach the future
        // as a ParseError.
        new JsonRequest(0, server.url("/j").toString(), null, bad).build(queue);
        assertTrue(NetTestSupport.await(bad::isDone));
        assertTrue(bad.getResult().error instanceof app.net.error.ParseError);
    }

    @Test
    public void jsonBodyRequestIsPostedAndAnswerReadInServersCharset() throws Exception {
        server.enqueue(new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody("{\"ok\":1}"));
        RequestFuture<String> future = RequestFuture.create();
        // Method code 1 with a JSON object body is expected to POST. The future's String result
        // must equal the reply body exactly as sent.
        new JsonBodyRequest(1, server.url("/p").toString(), new JSONObject().put("a", 1), future).build(queue);
        assertTrue(NetTestSupport.await(future::isDone));
        // The timed takeRequest returns null instead of blocking when nothing arrived, hence the
        // assertNotNull.
        RecordedRequest recorded = server.takeRequest(5, TimeUnit.SECONDS);
        assertNotNull(recorded);
        assertEquals("POST", recorded.getMethod());
        assertEquals("{\"ok\":1}", future.getResult().result);
    }

    @Test
    public void formParamsArePostedAsBody() throws Exception {
        server.enqueue(new MockResponse().setBody("ok"));
        RequestFuture<String> future = RequestFuture.create();
        // An anonymous subclass supplies the form params. LinkedHashMap keeps a before b, so the
        // encoded body can be compared exactly.
        new StringRequest(1, server.url("/form").toString(), future) {
            @Override
            public java.util.Map<String, String> getParams() {
                java.util.Map<String, String> p = new java.util.LinkedHashMap<>();
                p.put("a", "1");
                p.put("b", "x y");
                return p;
            }
        }.build(queue);
        assertTrue(NetTestSupport.await(future::isDone));
        RecordedRequest recorded = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("POST", recorded.getMethod());
        // Expects pairs joined with & and the space in "x y" encoded as %20, not +.
        assertEquals("a=1&b=x%20y", recorded.getBody().readUtf8());
    }
}
