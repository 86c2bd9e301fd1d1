package com.bytedance.sdk.openadsdk.jsbridge;

/** Trust level of a page, from the lowest to the highest. */
public enum BridgeStatus {
    DEFAULT, PUBLIC, PROTECTED, PRIVATE, TRUSTED;

    public static BridgeStatus parse(String name) {
        for (BridgeStatus s : values()) {
            if (s.name().equalsIgnoreCase(name)) {
                return s;
            }
        }
        return DEFAULT;
    }
}
