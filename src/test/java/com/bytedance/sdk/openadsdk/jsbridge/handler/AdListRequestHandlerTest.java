/*
 * Sends an ad-list request from a page through WebViewJsBridge to a local MockWebServer, which the
 * ad request code reaches through a system property, and checks both the outgoing HTTP request and
 * the answer sent back to the page. Two responses are queued, a success with two ads and then an
 * error code, and the two bridge calls take them in that order. Answers may come after
 * handleRequest returns, so they go into a CopyOnWriteArrayList that awaitAnswer polls. tearDown
 * shuts the server down and clears the property, so later tests do not pick up a dead address.
 */
package com.bytedance.sdk.openadsdk.jsbridge.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.webkit.WebView;

import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.core.AdRequestManager;
import com.bytedance.sdk.openadsdk.jsbridge.BridgeConfig;
import com.bytedance.sdk.openadsdk.jsbridge.BridgeRequest;
import com.bytedance.sdk.openadsdk.jsbridge.UrlRules;
import com.bytedance.sdk.openadsdk.jsbridge.WebViewJsBridge;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class AdListRequestHandlerTest {
    private final MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        // Shutdown runs even when the test fails, so the port is released.
        server.shutdown();
        // Clearing the property keeps this server's address out of other tests.
        System.clearProperty(TTAdManager.SERVER_URL_PROPERTY);
    }

    @Test
    public void pageAdListRequestGoesToTheAdServerAndItsAdsComeBackToThePage() throws Exception {
        // Queued first, so the first bridge call gets the two ads; the error reply goes to the
        // second call.
        server.enqueue(new MockResponse().setBody("{\"code\":0,\"ads\":[{\"id\":\"a1\",\"title\":\"One\"},{\"id\":\"a2\"}]}"));
        server.enqueue(new MockResponse().setBody("{\"code\":20001,\"message\":\"no ad\"}"));
        // Port 0 lets the system choose any free port on the loopback address.
        server.start(java.net.InetAddress.getLoopbackAddress(), 0);
        // server.url("") ends with a slash, which is stripped so the property holds a bare base
        // and the request path comes out as /api/ad.
        System.setProperty(TTAdManager.SERVER_URL_PROPERTY, server.url("").toString().replaceAll("/$", ""));

        WebView webView = new WebView(RuntimeEnvironment.getApplication());
        webView.loadUrl("https://ads.example.com/list");
        // A thread-safe list, since answers can be added from another thread while awaitAnswer
        // reads it.
        final List<String> answers = new CopyOnWriteArrayList<>();
        // records each answer on its way to the page's script (the script itself is hidden: WebViewJsBridge.java:62)
        WebViewJsBridge bridge = new WebViewJsBridge() {
            @Override
            public void onMessage(String name, BridgeRequest request) {
                // Only the name is logged; it starts with the callback id and carries the result
                // after it.
                answers.add(name);
                super.onMessage(name, request);
            }
        };
        BridgeConfig config = new BridgeConfig();
        config.webView = webView;
        config.jsObjectName = "adBridge";
        bridge.init(config, new UrlRules());
        // the ad-list command alone: in SSWebView the sync commands under the same (hidden, empty) name take the call
        AdListRequestHandler.register(bridge.bridgeHandler, new AdRequestManager());

        String slot = new JSONObject().put("app_id", "5100001").put("code_id", "887100001").toString();
        // The slot JSON is the request payload, and cb3 is the id the answer must come back under.
        bridge.handleRequest(BridgeRequest.builder().setMethodName("").setPayload(slot).setCallbackId("cb3").build());
        // Waits up to five seconds for the request; if none arrives the result is null and the
        // next line fails.
        RecordedRequest request = server.takeRequest(5, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals("/api/ad", request.getRequestUrl().encodedPath());
        // The code_id from the page payload must be passed on to the server as a query parameter.
        assertEquals("887100001", request.getRequestUrl().queryParameter("code_id"));
        // the result sits under its (hidden, empty) key: the list of both ads
        assertEquals(2, new JSONObject(awaitAnswer(answers, 0).substring("cb3".length())).getJSONArray("").length());

        // This second call gets the error response, and the page still gets an answer under its
        // callback id.
        bridge.handleRequest(BridgeRequest.builder().setMethodName("").setPayload(slot).setCallbackId("cb4").build());
        // An error from the server is answered with an empty JSON object.
        assertEquals("cb4{}", awaitAnswer(answers, 1));
    }

    /**
     * Polls 100 times at 50 ms, about five seconds, then fails with "no answer" if the answer at
     * that index never came.
     */
    private static String awaitAnswer(List<String> answers, int index) throws InterruptedException {
        for (int i = 0; i < 100 && answers.size() <= index; i++) {
            Thread.sleep(50);
        }
        assertTrue("no answer", answers.size() > index);
        return answers.get(index);
    }
}
