/*
 * A lazily created, process-wide instance whose init clears every WebResourceCache entry at most
 * once.
 */
package com.bytedance.sdk.openadsdk.core.widget.webview;

import com.bytedance.sdk.openadsdk.core.widget.webview.cache.WebResourceCache;

/** Prepares what the ad WebViews use: the template and landing-record caches, once. */
public class WebViewManager {
    private static volatile WebViewManager instance;
    private volatile boolean initialized;

    /**
     * Double-checked locking on a volatile field lets only one instance ever be created.
     */
    public static WebViewManager getInstance() {
        if (instance == null) {
            synchronized (WebViewManager.class) {
                if (instance == null) {
                    instance = new WebViewManager();
                }
            }
        }
        return instance;
    }

    public synchronized void init() {
        if (initialized) {
            return;
        }
        // The flag is set before clearing, so a failing clearAll is not tried again.
        initialized = true;
        WebResourceCache.clearAll();
    }
}
