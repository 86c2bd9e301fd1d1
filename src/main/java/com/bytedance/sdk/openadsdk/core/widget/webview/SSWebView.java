/*
 * Builds a WebView with JavaScript enabled and a JS bridge exposed to pages under JS_OBJECT_NAME.
 * The bridge turns data into text with String.valueOf, so an object is sent as its toString and
 * null as "null". After init, three handler groups are registered on the bridge's handler, and the
 * action and ad-list handlers share one AdRequestManager that is made per WebView.
 */
package com.bytedance.sdk.openadsdk.core.widget.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebView;

import com.bytedance.sdk.openadsdk.core.AdRequestManager;
import com.bytedance.sdk.openadsdk.jsbridge.BridgeConfig;
import com.bytedance.sdk.openadsdk.jsbridge.EventSerializer;
import com.bytedance.sdk.openadsdk.jsbridge.UrlRules;
import com.bytedance.sdk.openadsdk.jsbridge.WebViewJsBridge;
import com.bytedance.sdk.openadsdk.jsbridge.handler.ActionHandler;
import com.bytedance.sdk.openadsdk.jsbridge.handler.AdInfoParseHandler;
import com.bytedance.sdk.openadsdk.jsbridge.handler.AdListRequestHandler;

/** The SDK's WebView for ad pages: JavaScript on, with the SDK's JS bridge attached. */
public class SSWebView extends WebView {
    /** The name the page's script reaches the bridge by. */
    public static final String JS_OBJECT_NAME = "adJsBridge";

    private final WebViewJsBridge jsBridge = new WebViewJsBridge();

    @SuppressLint("SetJavaScriptEnabled")
    public SSWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        BridgeConfig config = new BridgeConfig();
        config.webView = this;
        config.jsObjectName = JS_OBJECT_NAME;
        config.serializer = new EventSerializer() {
            @Override
            public <T> String serialize(T data) {
                return String.valueOf(data);
            }
        };
        // The handlers below register on jsBridge.bridgeHandler, which is read only after init has
        // run.
        jsBridge.init(config, new UrlRules());
        AdInfoParseHandler.register(jsBridge.bridgeHandler);
        AdRequestManager requestManager = new AdRequestManager();
        ActionHandler.register(jsBridge.bridgeHandler, requestManager);
        AdListRequestHandler.register(jsBridge.bridgeHandler, requestManager);
    }

    public WebViewJsBridge getJsBridge() {
        return jsBridge;
    }
}
