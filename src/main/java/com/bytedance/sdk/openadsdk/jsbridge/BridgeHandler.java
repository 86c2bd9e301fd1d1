/*
 * Looks up the request's method name among the sync commands first, then among the async
 * factories. It turns the JSON payload into params and tells the caller whether to reply now or
 * wait for the command.
 */
package com.bytedance.sdk.openadsdk.jsbridge;

import android.text.TextUtils;

import org.json.JSONObject;

/** Runs a page's call on the command registered under its method name. */
public class BridgeHandler extends HandlerRegistry {
    private final BridgeConfig config;
    private final AbstractJsBridge bridge;
    private final UrlRules rules;

    public BridgeHandler(BridgeConfig config, AbstractJsBridge bridge, UrlRules rules) {
        this.config = config;
        this.bridge = bridge;
        this.rules = rules;
    }

    /** Null when no command has the request's name. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public BridgeHandleResult handle(BridgeRequest request, BridgeContext context) throws Exception {
        // A null or empty payload becomes {}. Invalid JSON throws JSONException to the caller.
        JSONObject params = TextUtils.isEmpty(request.payload) ? new JSONObject() : new JSONObject(request.payload);
        // A sync command wins if both maps hold the same name.
        SyncHandler sync = syncHandlers.get(request.methodName);
        if (sync != null) {
            Object result = sync.invoke(params, context);
            // dispatch=true tells the caller to send this text back now; a null result becomes
            // "null".
            return new BridgeHandleResult(true, String.valueOf(result));
        }
        AsyncHandler.Factory factory = asyncHandlers.get(request.methodName);
        if (factory != null) {
            // Each call gets a new instance, named and bound to this request, so sendResult
            // reaches the right page callback.
            AsyncHandler async = factory.create();
            async.setName(request.methodName);
            async.attach(bridge, request);
            async.handle(params, context);
            // dispatch=false, because the async command replies later itself.
            return new BridgeHandleResult(false, null);
        }
        return null;
    }

    public static class BridgeHandleResult {
        public final boolean dispatch;
        public final String response;

        public BridgeHandleResult(boolean dispatch, String response) {
            this.dispatch = dispatch;
            this.response = response;
        }
    }
}
