package com.bytedance.sdk.openadsdk.utils;

import java.util.UUID;

/** App-level helpers of the ad SDK. */
public final class AppUtils {
    private AppUtils() {
    }

    /** A new unique id (request ids). */
    public static String generateId() {
        return UUID.randomUUID().toString();
    }
}
