package com.bytedance.sdk.openadsdk.core.nativeexpress;

import com.bytedance.sdk.openadsdk.core.config.NetConfig;

/** Gets a click on an express view (type) with its touch data, instead of the click handler acting on it. */
public interface ExpressInteractionListener {
    void onInteraction(int type, NetConfig touchData);
}
