/*
 * Drives WebViewJsBridge through its entry points: a page call answered through onMessage, a
 * message that is not JSON, calls to an unknown command or handler, and the Watchdog that maps
 * page URLs to policies and keeps its rules in a store. setUp builds a fresh bridge for each test,
 * wired to a BridgeCallback that logs into results and an onMessage override that logs into
 * answers, then registers the ad-info parse handler. Each test reads those two lists to see what
 * the bridge reported and what it sent back to the page. MapStore keeps rules in a map and answers
 * loads at once, so a second Watchdog built on the same store sees the rules the first one saved.
 */
package com.bytedance.sdk.openadsdk.jsbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.webkit.WebView;

import org.robolectric.RuntimeEnvironment;

import com.bytedance.sdk.openadsdk.jsbridge.handler.AdInfoParseHandler;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest {
    /**
     * The callback reports this loaded page URL as its sdkName, so the expected results entries
     * are built from it.
     */
    private static final String PAGE = "https://ads.example.com/landing";

    private final List<String> results = new ArrayList<>();
    private final List<String> answers = new ArrayList<>();
    private WebViewJsBridge bridge;

    @Before
    public void setUp() {
        WebView webView = new WebView(RuntimeEnvironment.getApplication());
        // Loading the page gives the WebView the URL that shows up as sdkName in every callback
        // report.
        webView.loadUrl(PAGE);
        BridgeConfig config = new BridgeConfig();
        config.webView = webView;
        config.jsObjectName = "adBridge";
        config.name = "page";
        // The callback turns success and failure into strings, so each test compares results with
        // one assertEquals.
        config.callback = new BridgeCallback() {
            @Override
            public void onFailure(String sdkName, String apiName, int kind) {
                results.add("fail " + sdkName + " " + kind);
            }

            @Override
            public void onSuccess(String sdkName, String apiName) {
                results.add("ok " + sdkName);
            }
        };
        // records each answer on its way to the page's JavaScript
        bridge = new WebViewJsBridge() {
            @Override
            public void onMessage(String name, BridgeRequest request) {
                answers.add(request.callbackId + " " + name);
                // Calling super keeps normal delivery to the page going after the answer has been
                // logged.
                super.onMessage(name, request);
            }
        };
        bridge.init(config, new UrlRules());
        // Registers the ad-info parse handler on the bridge's handler, and the first test's call
        // reaches it.
        AdInfoParseHandler.register(bridge.bridgeHandler);
    }

    /**
     * The method name doubles as the API name, so callback reports and dispatch see the same name.
     */
    private static BridgeRequest call(String method, String payload, String callbackId) {
        return BridgeRequest.builder().setMethodName(method).setApiName(method).setPayload(payload)
                .setCallbackId(callbackId).build();
    }

    @Test
    public void pageCallIsAnsweredWithItsCallbackIdAndTheResult() throws Exception {
        // the parse command is registered under its (hidden, so empty) name; its argument sits under the empty key
        JSONObject args = new JSONObject().put("", "{\"adId\":42}");
        // The answer is checked right after handleRequest with no looper idling, so this call
        // answers before it returns.
        bridge.handleRequest(call("", args.toString(), "cb7"));

        assertEquals(1, answers.size());
        // The name given to onMessage starts with the callback id, so the logged line opens with
        // the id twice.
        assertTrue(answers.get(0), answers.get(0).startsWith("cb7 cb7"));
        assertTrue(answers.get(0), answers.get(0).contains("\"adId\":42"));
        // Success is reported once, with the page URL as sdkName.
        assertEquals(Collections.singletonList("ok " + PAGE), results);
    }

    @Test
    public void messageThatIsNotJsonIsDropped() {
        bridge.invokeMethod("not json");
        // Idling runs anything the bridge queued; both lists must stay empty, so the message is
        // neither answered nor reported.
        ShadowLooper.idleMainLooper();
        assertTrue(results.isEmpty());
        assertTrue(answers.isEmpty());
    }

    @Test
    public void unknownCommandOrHandlerIsAnsweredWithAnError() {
        bridge.handleRequest(call("noSuchCommand", "{}", "cb1"));
        // An unknown command is answered under the callback id followed by "-2", and the callback
        // reports failure kind 2.
        assertEquals("cb1 cb1-2", answers.get(0));
        assertEquals("fail " + PAGE + " 2", results.get(0));

        BridgeRequest other = call("", "{}", "cb2");
        // A request naming a different handler is answered under its callback id followed by "-4";
        // no result entry is checked for it.
        other.handlerName = "otherSdk";
        bridge.handleRequest(other);
        assertEquals("cb2 cb2-4", answers.get(1));
    }

    /** Rules kept in memory, loaded back at once. */
    private static class MapStore implements KeyValueStore.Store {
        final Map<String, String> values = new HashMap<>();

        @Override
        public void load(String key, LoadCallback callback) {
            // Answers on the calling thread, with null for a key that was never saved.
            callback.onLoaded(values.get(key));
        }

        @Override
        public void save(String key, String value) {
            values.put(key, value);
        }
    }

    @Test
    public void urlGetsThePolicyOfItsRuleAndRulesAreStored() throws Exception {
        // rule keys are hidden (empty): hosts under "", pattern and policy share the rule's one value;
        // the host key is the authority's last two parts split by the (empty) separator
        JSONObject rules = new JSONObject().put("", new JSONObject()
                .put("om", new org.json.JSONArray().put(new JSONObject().put("", "PRIVATE"))));
        MapStore store = new MapStore();
        // Runnable::run executes work on the calling thread, so the rules passed in are saved to
        // the store under "k" before the constructor returns.
        Watchdog watchdog = new Watchdog("k", 16, store, Runnable::run, rules);

        // The path contains the rule's pattern, so the rule's PRIVATE policy applies even with a
        // query string.
        assertEquals(BridgeStatus.PRIVATE, watchdog.match("https://ads.example.com/PRIVATE/page?x=1", Collections.emptySet()).policy);
        // Same host but no pattern match, so the URL gets DEFAULT.
        assertEquals(BridgeStatus.DEFAULT, watchdog.match("https://ads.example.com/other", Collections.emptySet()).policy);
        // The same unmatched URL gets TRUSTED once its host key is in the set passed to match.
        assertEquals(BridgeStatus.TRUSTED,
                watchdog.match("https://ads.example.com/other", Collections.singleton("example.com")).policy);

        // With null rules this Watchdog reads its rules back from the store under the same key.
        Watchdog reloaded = new Watchdog("k", 16, store, Runnable::run, null);
        // cdn.example.com shares the ads host's key, so the stored rule still applies to it.
        assertEquals(BridgeStatus.PRIVATE, reloaded.match("https://cdn.example.com/PRIVATE", Collections.emptySet()).policy);
    }
}
