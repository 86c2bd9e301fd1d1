// Stand-in for the Tencent X5 WebView (a browser engine, not in the app): a container view with no page loaded.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.widget.FrameLayout;

public class WebView extends FrameLayout {
    public WebView(Context context) {
        super(context);
    }

    public String getUrl() {
        return null;
    }
}
