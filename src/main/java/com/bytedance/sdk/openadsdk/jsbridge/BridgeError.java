package com.bytedance.sdk.openadsdk.jsbridge;

/** A failed call, with the code the page receives. */
public class BridgeError extends Exception {
    public final int code;

    public BridgeError(int code, String message) {
        super(message);
        this.code = code;
    }
}
