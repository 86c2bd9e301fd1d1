package com.bytedance.sdk.openadsdk.jsbridge;

/** The URL rules a bridge is set up with (the bridge only holds them). */
public class UrlRules {
}
