/*
 * Shows the fixed text "AD" centred across the node's box, ignoring any style the node carries.
 */
package com.bytedance.sdk.openadsdk.core.dynamic.dynamicview;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.core.dynamic.info.ElementNode;

/** The ad mark element. */
public class DynamicLogoAd extends DynamicBaseWidget {
    public DynamicLogoAd(Context context, DynamicRootView rootView, ElementNode node) {
        super(context, rootView, node);
        TextView mark = new TextView(context);
        mark.setText("AD");
        mark.setGravity(Gravity.CENTER);
        // Filling the parent centres the mark within the size the base constructor gave this
        // widget.
        addView(mark, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}
