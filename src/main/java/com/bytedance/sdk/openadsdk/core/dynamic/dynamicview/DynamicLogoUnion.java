/*
 * Shows the fixed text "Union" centred across the node's box, ignoring any style the node carries.
 */
package com.bytedance.sdk.openadsdk.core.dynamic.dynamicview;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.core.dynamic.info.ElementNode;

/** The ad network's logo element. */
public class DynamicLogoUnion extends DynamicBaseWidget {
    public DynamicLogoUnion(Context context, DynamicRootView rootView, ElementNode node) {
        super(context, rootView, node);
        TextView mark = new TextView(context);
        mark.setText("Union");
        mark.setGravity(Gravity.CENTER);
        // Filling the parent centres the text within the node-sized box set by the base
        // constructor.
        addView(mark, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}
