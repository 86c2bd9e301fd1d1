package com.bytedance.sdk.openadsdk.jsbridge;

import android.content.Context;

/** Handed to a command with each call: the page, the context and the handler that runs it. */
public class BridgeContext {
    public String sdkName;
    public Context context;
    public BridgeHandler handler;
}
