/*
 * Connects an Android WebView to the AbstractJsBridge base. initConfig stores the WebView and the
 * JavaScript object name and, on API 17 or later unless skipped, registers this object so page
 * script can call invokeMethod. Outgoing messages and callback replies become script text handed
 * to postScript, which runs it on the main thread through evaluateJavascript on API 19+ or loadUrl
 * below that. The base class's destroyed flag stops scripts both before posting and when they run.
 */
package com.bytedance.sdk.openadsdk.jsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class WebViewJsBridge extends AbstractJsBridge {

    private WebView webView;
    private String interfaceName;

    private static final boolean assertionsOff = true;

    @Override
    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
    public void initConfig(BridgeConfig config) {
        // Stored before the early return, so sendMessage can still build scripts naming the
        // interface when registration is skipped.
        webView = config.webView;
        interfaceName = config.jsObjectName;

        // Registration happens only on API 17 or later, where page script can reach only methods
        // annotated with @JavascriptInterface.
        if (Build.VERSION.SDK_INT < 17 || config.skipJavascriptInterface) {
            return;
        }

        if (!assertionsOff && webView == null) {
            throw new AssertionError();
        }
        webView.addJavascriptInterface(this, interfaceName);
    }

    @Override
    public String getSdkName() {
        // Returns the URL currently loaded in the WebView; calling it before initConfig sets
        // webView throws NullPointerException.
        return webView.getUrl();
    }

    @Override
    @JavascriptInterface
    public void invokeMethod(String content) {
        // The override exists to carry @JavascriptInterface, without which page script cannot call
        // this method on API 17 or later.
        super.invokeMethod(content);
    }

    @NonNull
    @Override
    public Context createContext(BridgeConfig config) {
        // An explicit context wins; otherwise the WebView's context is used, and having neither
        // throws.
        if (config.context != null) return config.context;
        if (config.webView == null) throw new IllegalStateException(decodeString11("").intern());
        return config.webView.getContext();
    }

    @Override
    public void onMessage(String name, @Nullable BridgeRequest request) {
        // Requests without a callback id go to the base class; only requests with one get a script
        // addressed back to the page.
        if (request == null || TextUtils.isEmpty(request.callbackId)) {
            super.onMessage(name, request);
            return;
        }
        // The format receives the callback id, then the message name, then the callback id again.
        String script = String.format(decodeString11("").intern(),
                new Object[] {request.callbackId, name, request.callbackId});
        postScript(name, script);
    }

    @Override
    public void sendMessage(final String messageJson) {
        // The message JSON is inserted as is between fixed script pieces that surround the
        // interface name.
        String script = decodeString11("").intern()
                + interfaceName
                + decodeString11("").intern()
                + messageJson
                + decodeString11("").intern();
        postScript(messageJson, script);
    }

    private void postScript(final String data, final String script) {
        // Nothing is scheduled after destruction or for an empty script.
        if (destroyed) return;
        if (TextUtils.isEmpty(script)) return;

        Runnable runnable =
                new Runnable() {
                    @Override
                    public void run() {
                        // Checked again because the bridge can be destroyed between posting and
                        // running.
                        if (destroyed) return;
                        if (Build.VERSION.SDK_INT >= 19) {
                            Logger.debug(decodeString("").intern() + script);
                            // The null callback discards any value the script returns.
                            getWebView(WebViewJsBridge.this)
                                    .evaluateJavascript(
                                            script,
                                            null);
                        } else {
                            Logger.debug(decodeString("").intern() + script);
                            getWebView(WebViewJsBridge.this).loadUrl(script);
                        }
                    }

                    private static String decodeString(String str) {
                        StringBuilder result = new StringBuilder();
                        char[] chars = str.toCharArray();
                        for (int i = 0; i < chars.length; i++) {
                            switch (i % 4){
                                case 0:
                                    result.append((char)(chars[i] ^ 0x32693));
                                    break;
                                case 1:
                                    result.append((char)(chars[i] ^ 0x58100d77));
                                    break;
                                case 2:
                                    result.append((char)(chars[i] ^ 0xea7f137a));
                                    break;
                                case 3:
                                default:
                                    result.append((char)~chars[i]);
                                    break;
                            }
                        }
                        return result.toString();
                    }
                };
        // scripts must run on the main thread
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Logger.debug(decodeString11("").intern() + script);
            // From a background thread the script runs later on the main thread; on the main
            // thread it runs before postScript returns.
            mainHandler.post(runnable);
        } else {
            runnable.run();
        }
    }

    /**
     * Static accessor the Runnable uses to reach the webView field.
     */
    public static WebView getWebView(WebViewJsBridge b) {
        return b.webView;
    }

    private static String decodeString11(String str) {
        StringBuilder result = new StringBuilder();
        char[] chars = str.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4){
                case 0:
                    result.append((char)(chars[i] ^ 0x5c4ab));
                    break;
                case 1:
                    result.append((char)(chars[i] ^ 0x5a2863a1));
                    break;
                case 2:
                    result.append((char)(chars[i] ^ 0x8f832a3));
                    break;
                case 3:
                default:
                    result.append((char)~chars[i]);
                    break;
            }
        }
        return result.toString();
    }
}
