package com.bytedance.sdk.openadsdk.core.dynamic.dynamicview;

import android.content.Context;

import com.bytedance.sdk.openadsdk.core.dynamic.info.ElementNode;

/** A plain container element (the tree's root and its groups). */
public class DynamicBaseWidgetImp extends DynamicBaseWidget {
    public DynamicBaseWidgetImp(Context context, DynamicRootView rootView, ElementNode node) {
        super(context, rootView, node);
    }
}
