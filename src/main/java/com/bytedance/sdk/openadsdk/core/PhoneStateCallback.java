package com.bytedance.sdk.openadsdk.core;

/** Names the source of a status report by its type code. */
public class PhoneStateCallback {
    public static String getSourceName(int type) {
        return String.valueOf(type);
    }
}
