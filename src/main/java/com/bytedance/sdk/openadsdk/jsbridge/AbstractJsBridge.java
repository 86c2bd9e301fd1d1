/*
 * Base class for a JavaScript bridge. Raw JSON messages enter through invokeMethod, are parsed
 * into a BridgeRequest on the main thread, and are routed to a BridgeHandler chosen by handler
 * name. The handler's response is written back to the page as a callback string through onMessage
 * and the subclass's sendMessage, while sendEvent pushes events the page did not request. init
 * must run first, because it sets the serializer, callback, default handler and name that the
 * other methods read. The volatile destroyed flag is checked at each entry point so that, once it
 * is set, no request is parsed, handled or answered.
 */
package com.bytedance.sdk.openadsdk.jsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.AnyThread;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractJsBridge {

    public EventSerializer serializer;
    public BridgeCallback callback;
    public Context context;
    public BridgeHandler bridgeHandler;
    public String sdkName;
    /**
     * Parsing and handling are posted here so that handlers run on the main thread, as the
     * annotation on handleRequest expects.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Named handlers other than the default; getHandler looks here only when the name is neither
     * empty nor the bridge name.
     */
    private final Map<String, BridgeHandler> handlerMap = new HashMap<>();

    /**
     * Volatile so that a value set on any thread is seen both by the posted runnable and by
     * callers on other threads.
     */
    public volatile boolean destroyed = false;

    @NonNull
    public abstract Context createContext(BridgeConfig config);

    public abstract void initConfig(BridgeConfig config);

    /**
     * Returns at once when destroyed; otherwise the work happens later on the main thread, so this
     * method never blocks and reports nothing back to its caller.
     */
    public void invokeMethod(final String message) {
        if (destroyed) {
            return;
        }
        Logger.info(decodeString("").intern() + message);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Checked again because the bridge may be destroyed between posting and running.
                if (destroyed) {
                    return;
                }
                BridgeRequest request = null;
                try {
                    // Malformed JSON is only logged, which leaves request null.
                    request = parseRequest(AbstractJsBridge.this, new JSONObject(message));
                } catch (JSONException e) {
                    Logger.error(decodeString("").intern(), e);
                }
                if (BridgeRequest.isError(request)) {
                    Logger.info(decodeString("").intern() + request);
                    // A null request has no callback id to answer, so only a non-null error
                    // request gets an error reply built from its own code.
                    if (request != null) {
                        dispatchCallback(LogUtils.formatError(
                                new BridgeError(request.code, decodeString("").intern())
                        ), request);
                    }
                    return;
                }

                handleRequest(request);
            }
            private static String decodeString(String str){StringBuilder sb = new StringBuilder();char[] chars = str.toCharArray();for(int i = 0;i < chars.length;i++){switch(i%4){case 0:sb.append((char)(chars[i]^0x51fe2));break;case 1:sb.append((char)(chars[i]^0x59eec6c1));break;case 2:sb.append((char)(chars[i]^0xe3359f88));break;default:sb.append((char)(~chars[i]));break;}}return sb.toString();}
        });
    }

    @AnyThread
    public abstract void sendMessage(String jsCommand);

    /**
     * Hook between dispatchCallback and sendMessage that subclasses can override to see the
     * originating request; the default only forwards the command.
     */
    public void onMessage(final String jsCommand, @Nullable BridgeRequest request) {
        sendMessage(jsCommand);
    }

    /**
     * Needs init to have set the serializer. The serialized data and event name are joined with
     * fixed strings and sent straight through sendMessage, bypassing onMessage because there is no
     * request.
     */
    public final <T> void sendEvent(String event, T data) {
        if (destroyed) {
            return;
        }
        String encoded = serializer.serialize(data);
        Logger.info(decodeString("").intern() + event);
        sendMessage(decodeString("").intern()
                + event
                + decodeString("").intern()
                + encoded
                + decodeString("").intern());
    }

    /**
     * 解析传入的JSON对象为 BridgeRequest
     */
    public static BridgeRequest parseRequest(AbstractJsBridge self, JSONObject obj) {
        return self.buildRequest(obj);
    }

    /**
     * Returns null when destroyed, or when the subclass has no sdk name (after reporting failure
     * code 3). Returns an error request with code -1 when a required field is missing, and a full
     * request otherwise.
     */
    private BridgeRequest buildRequest(JSONObject obj) {
        if (destroyed) {
            return null;
        }
        // Request id and payload are read with optString before the try, so a missing value
        // becomes an empty string and the error path can still carry the request id.
        String requestId = obj.optString(decodeString("").intern());
        String rawJson = obj.optString(decodeString("").intern());
        String sdkName = getSdkName();
        if (sdkName == null) {
            if (this.callback != null) {
                this.callback.onFailure(null, null, 3);
            }
            return null;
        }

        try {
            // Method name, API name and sdk name are mandatory, because getString throws when one
            // is absent and control jumps to the catch; callback id and handler name are optional.
            String methodName = obj.getString(decodeString("").intern());
            String realApiName = obj.getString(decodeString("").intern());
            String sdkNameFromRequest = obj.getString(decodeString("").intern());
            String callbackId = obj.optString(decodeString("").intern());
            String handlerName = obj.optString(decodeString("").intern());

            return BridgeRequest.builder()
                    .setSdkName(sdkNameFromRequest)
                    .setMethodName(methodName)
                    .setPayload(rawJson)
                    .setApiName(realApiName)
                    .setRequestId(requestId)
                    .setCallbackId(callbackId)
                    .setHandlerName(handlerName)
                    .build();
        } catch (JSONException e) {
            Logger.error(decodeString("").intern(), e);
            if (this.callback != null) {
                // Reports failure code 1 along with the raw payload string.
                this.callback.onFailure(sdkName, rawJson, 1);
            }
            return BridgeRequest.withError(requestId, -1);
        }
    }

    /**
     * Failure code 2 goes to the callback for a missing handler or a null result, and the page
     * gets error code -4 or -2 respectively. An exception from the handler produces an error reply
     * but no onFailure call.
     */
    @MainThread
    public final void handleRequest(BridgeRequest request) {
        if (destroyed) {
            return;
        }
        String sdkName = getSdkName();
        // A null sdk name here drops the request silently, whereas buildRequest reports code 3.
        if (sdkName == null) {
            return;
        }

        BridgeHandler handler = getHandler(request.handlerName);
        if (handler == null) {
            Logger.error(decodeString("").intern() + request);
            if (this.callback != null) {
                this.callback.onFailure(getSdkName(), request.apiName, 2);
            }
            dispatchCallback(LogUtils.formatError(
                    new BridgeError(-4, decodeString("").intern() + request.handlerName + decodeString("").intern())
            ), request);
            return;
        }

        // The context carries the bridge name, the Android context and the chosen handler into the
        // handle call.
        BridgeContext ctx = new BridgeContext();
        ctx.sdkName = sdkName;
        ctx.context = this.context;
        ctx.handler = handler;
        try {
            BridgeHandler.BridgeHandleResult result = handler.handle(request, ctx);
            if (result == null) {
                Logger.error(decodeString("").intern() + request);
                if (this.callback != null) {
                    this.callback.onFailure(getSdkName(), request.apiName, 2);
                }
                dispatchCallback(LogUtils.formatError(
                        new BridgeError(-2, decodeString("").intern() + request.apiName + decodeString("").intern())
                ), request);
                return;
            }

            // When dispatch is false no reply is sent, yet onSuccess still fires.
            if (result.dispatch) {
                dispatchCallback(result.response, request);
            }

            if (this.callback != null) {
                this.callback.onSuccess(getSdkName(), request.apiName);
            }
        } catch (Exception e) {
            Logger.info(decodeString("").intern() + request, e);
            dispatchCallback(LogUtils.formatError(e), request);
        }
    }

    /**
     * A null or empty name, or one equal to the bridge name, selects the default handler; any
     * other name must be in handlerMap, or the result is null.
     */
    @Nullable
    private BridgeHandler getHandler(String handler) {
        if (TextUtils.equals(handler, sdkName) || TextUtils.isEmpty(handler)) {
            return this.bridgeHandler;
        } else {
            return this.handlerMap.get(handler);
        }
    }

    /**
     * 分发回调信息
     */
    public final void dispatchCallback(String jsonData, BridgeRequest request) {
        if (destroyed) {
            return;
        }
        // Without a callback id there is nowhere to reply, so the data is only logged.
        if (TextUtils.isEmpty(request.callbackId)) {
            Logger.info(decodeString("").intern() + jsonData);
            return;
        }
        String suffix = decodeString("").intern();
        // Data that does not start and end with the expected markers is only logged as an
        // IllegalArgumentException and is still sent.
        if (!jsonData.startsWith(decodeString("").intern()) || !jsonData.endsWith(suffix)) {
            Logger.info(new IllegalArgumentException(decodeString("").intern() + jsonData));
        }
        Logger.info(decodeString("").intern() + request.callbackId);

        // Callback id and data are joined between fixed strings and routed through onMessage, so
        // overriding subclasses also receive the request.
        onMessage(decodeString("").intern() + request.callbackId +
                        decodeString("").intern() + jsonData +
                        suffix,
                request);
    }

    private static String decodeString(String str){StringBuilder sb = new StringBuilder();char[] chars = str.toCharArray();for(int i = 0;i < chars.length;i++){switch(i%4){case 0:sb.append((char)(chars[i]^0x17550));break;case 1:sb.append((char)(chars[i]^0x33c211b));break;case 2:sb.append((char)(chars[i]^0x98d32c5f));break;default:sb.append((char)(~chars[i]));break;}}return sb.toString();}

    @Nullable
    public abstract String getSdkName();

    /**
     * Order matters: the context is created first, then serializer, callback, default handler and
     * name are assigned, and initConfig runs last so a subclass sees every field set. The default
     * handler receives this bridge and the URL rules.
     */
    public final void init(BridgeConfig config, final UrlRules rules) {
        this.context = createContext(config);
        this.serializer = config.serializer;
        this.callback = config.callback;
        this.bridgeHandler = new BridgeHandler(config, this, rules);
        this.sdkName = config.name;
        initConfig(config);
    }
}
