package com.bytedance.sdk.openadsdk;

/** What the host app lets the SDK use; by default everything. */
public abstract class TTCustomController {
    public boolean isCanUseWriteExternal() {
        return true;
    }
}
