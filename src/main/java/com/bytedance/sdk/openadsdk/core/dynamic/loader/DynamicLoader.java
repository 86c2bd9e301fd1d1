package com.bytedance.sdk.openadsdk.core.dynamic.loader;

/** The dynamic-template loader; keeps the template version the latest template config names. */
public class DynamicLoader {
    private static volatile String templateVersion;

    public static void handleVersion(String version) {
        templateVersion = version;
    }
}
