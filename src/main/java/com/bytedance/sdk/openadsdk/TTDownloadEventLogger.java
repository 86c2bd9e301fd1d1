package com.bytedance.sdk.openadsdk;

import h.n.a.a.a.e.c_2;

/** The host app's logger of the download library's events. */
public interface TTDownloadEventLogger {
    boolean shouldFilterOpenSdkLog();

    void onV3Event(c_2 event);

    void onEvent(c_2 event);
}
