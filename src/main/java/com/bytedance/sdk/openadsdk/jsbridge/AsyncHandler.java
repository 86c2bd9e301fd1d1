package com.bytedance.sdk.openadsdk.jsbridge;

/** A command that answers later through sendResult (or fail); one instance per call, made by its Factory. */
public abstract class AsyncHandler<P, R> extends BaseBridgeCommand<P, R> {
    private AbstractJsBridge bridge;
    private BridgeRequest request;

    public abstract void handle(P params, BridgeContext context) throws Exception;

    void attach(AbstractJsBridge bridge, BridgeRequest request) {
        this.bridge = bridge;
        this.request = request;
    }

    public void sendResult(Object result) {
        bridge.dispatchCallback(String.valueOf(result), request);
    }

    public void fail() {
        bridge.dispatchCallback(LogUtils.formatError(null), request);
    }

    public interface Factory {
        AsyncHandler create();
    }
}
