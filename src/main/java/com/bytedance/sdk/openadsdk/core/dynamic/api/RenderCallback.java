package com.bytedance.sdk.openadsdk.core.dynamic.api;

import com.bytedance.sdk.openadsdk.core.dynamic.info.ElementNode;

/** Gets the element tree a template gave (null when it gave none). */
public interface RenderCallback {
    void onNodeLoaded(ElementNode node);
}
