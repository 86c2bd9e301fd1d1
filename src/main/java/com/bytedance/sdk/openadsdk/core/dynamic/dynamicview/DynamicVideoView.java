package com.bytedance.sdk.openadsdk.core.dynamic.dynamicview;

import android.content.Context;
import android.graphics.Color;

import com.bytedance.sdk.openadsdk.core.dynamic.info.ElementNode;

/** The video area element: a dark frame the express video view plays into. */
public class DynamicVideoView extends DynamicBaseWidget {
    public DynamicVideoView(Context context, DynamicRootView rootView, ElementNode node) {
        super(context, rootView, node);
        setBackgroundColor(Color.BLACK);
    }
}
