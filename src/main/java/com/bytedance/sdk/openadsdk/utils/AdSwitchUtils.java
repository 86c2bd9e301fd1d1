package com.bytedance.sdk.openadsdk.utils;

/** A one-shot switch: set on, and the next check that sees it on turns it off. */
public final class AdSwitchUtils {
    private static volatile boolean switchOn;

    private AdSwitchUtils() {
    }

    public static boolean isSwitchOn() {
        return switchOn;
    }

    public static void setSwitchOn(boolean on) {
        switchOn = on;
    }
}
