package com.bytedance.sdk.openadsdk.jsbridge;

/** Told how each call from the page ended (failure kinds: 1 bad message, 2 no handler/result, 3 no page). */
public interface BridgeCallback {
    void onFailure(String sdkName, String apiName, int kind);

    void onSuccess(String sdkName, String apiName);
}
