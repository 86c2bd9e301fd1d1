package com.bytedance.sdk.openadsdk.jsbridge;

import android.content.Context;
import android.webkit.WebView;

/** What a bridge is set up with: the page's WebView, the JS object name, the result serializer and callback. */
public class BridgeConfig {
    public WebView webView;
    public String jsObjectName;
    public boolean skipJavascriptInterface;
    public Context context;
    public EventSerializer serializer;
    public BridgeCallback callback;
    public String name;
}
