/*
 * Checks that SSWebView registers its JS bridge under JS_OBJECT_NAME, and that a command sent
 * through the bridge's invokeMethod reaches the bridge's callback, which receives the URL of the
 * loaded page.
 */
package com.bytedance.sdk.openadsdk.core.widget.webview;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.bytedance.sdk.openadsdk.jsbridge.BridgeCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SSWebViewTest {
    @Test
    public void adWebViewCarriesTheBridgeAndItsCommands() {
        SSWebView webView = new SSWebView(RuntimeEnvironment.getApplication());
        // assertSame requires the registered interface to be the very bridge object the view
        // returns, not an equal copy.
        assertSame(webView.getJsBridge(), shadowOf(webView).getJavascriptInterface(SSWebView.JS_OBJECT_NAME));

        // The page is loaded before any command is sent, because the success report below is
        // expected to carry this URL as its first argument.
        webView.loadUrl("https://ads.example.com/page");
        final List<String> outcomes = new ArrayList<>();
        webView.getJsBridge().callback = new BridgeCallback() {
            @Override
            public void onFailure(String sdkName, String apiName, int kind) {
                outcomes.add("fail " + kind);
            }

            @Override
            public void onSuccess(String sdkName, String apiName) {
                outcomes.add("ok " + sdkName);
            }
        };
        // the page calls the (hidden-named, so empty) command: the last sync command registered under "" (ActionHandler)
        webView.getJsBridge().invokeMethod("{\"\":\"\"}");
        // The outcome arrives only after the main looper drains. Printing the list in the
        // assertion message shows any "fail" kind that came instead.
        ShadowLooper.idleMainLooper();
        assertTrue(outcomes.toString(), outcomes.contains("ok https://ads.example.com/page"));
    }
}
