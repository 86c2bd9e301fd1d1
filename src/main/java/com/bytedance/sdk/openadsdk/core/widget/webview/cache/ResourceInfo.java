/*
 * Pairs each kind of cached WebView resource with a fixed MIME type string, which getMimeType
 * returns as given.
 */
package com.bytedance.sdk.openadsdk.core.widget.webview.cache;

/** Kinds of cached WebView resources. */
public class ResourceInfo {
    public enum Mime {
        HTML("text/html"), CSS("text/css"), JS("application/javascript"), IMAGE("image/*");

        private final String mimeType;

        Mime(String mimeType) {
            this.mimeType = mimeType;
        }

        public String getMimeType() {
            return mimeType;
        }
    }
}
