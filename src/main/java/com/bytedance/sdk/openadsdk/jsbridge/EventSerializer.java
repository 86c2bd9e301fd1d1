package com.bytedance.sdk.openadsdk.jsbridge;

/** Turns a value sent to the page into its JSON text. */
public interface EventSerializer {
    <T> String serialize(T data);
}
