package com.bytedance.sdk.openadsdk.jsbridge;

/** A command that answers at once with its return value. */
public abstract class SyncHandler<P, R> extends BaseBridgeCommand<P, R> {
    public abstract R invoke(P params, BridgeContext context) throws Exception;
}
