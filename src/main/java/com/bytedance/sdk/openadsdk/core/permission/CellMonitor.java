package com.bytedance.sdk.openadsdk.core.permission;

/** State of one permission: granted, denied, or not declared in the manifest. */
public enum CellMonitor {
    GRANTED,
    DENIED,
    NOT_FOUND
}
