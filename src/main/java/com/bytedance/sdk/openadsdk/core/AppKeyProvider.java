package com.bytedance.sdk.openadsdk.core;

import com.bytedance.sdk.adnet.NetGlobals;
import com.bytedance.sdk.adnet.NetParams;
import com.bytedance.sdk.openadsdk.utils.DigestUtils;

/** The key of the SDK's encrypted files and answers: a digest of the app id the SDK was started with. */
public final class AppKeyProvider {
    private AppKeyProvider() {
    }

    public static String getKey() {
        NetParams params = NetGlobals.getParams();
        return params == null ? null : DigestUtils.digest(String.valueOf(params.getAppId()));
    }
}
