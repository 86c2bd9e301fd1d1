package com.bytedance.sdk.openadsdk.core;

/** A background part of the ad SDK that the SDK state can stop and resume (event, stats, log and task managers). */
public interface SdkService {
    void stop();

    void resume();
}
