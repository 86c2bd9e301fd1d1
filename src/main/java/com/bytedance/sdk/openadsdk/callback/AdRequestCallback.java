package com.bytedance.sdk.openadsdk.callback;

import com.bytedance.sdk.openadsdk.core.config.AdMaterial;

import java.util.List;

/** The answer to an ad list request: the ads, or a failure (ads null). */
public interface AdRequestCallback {
    void onResult(boolean isSuccess, List<AdMaterial> ads);
}
