package com.bytedance.sdk.openadsdk;

/** A full-screen feed video ad. */
public interface TTDrawFeedAd {
    interface DrawVideoListener {
        void onClick();
    }
}
