package com.bytedance.sdk.openadsdk.core;

/** The ad SDK's crash reporting switch. */
public interface CrashControl {
    void disable();

    void enable();
}
