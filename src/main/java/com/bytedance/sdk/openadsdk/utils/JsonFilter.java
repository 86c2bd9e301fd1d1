package com.bytedance.sdk.openadsdk.utils;

import com.bytedance.sdk.openadsdk.core.CoreManager;

/** Whether the SDK may act now: only once it has been started. */
public final class JsonFilter {
    private JsonFilter() {
    }

    public static boolean isAllowed() {
        return CoreManager.isInitialized();
    }
}
