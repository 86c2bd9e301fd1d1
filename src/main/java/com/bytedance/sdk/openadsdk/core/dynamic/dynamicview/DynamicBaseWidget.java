/*
 * Base view for every template element. The constructor turns the node's dp box into pixel layout
 * params for a FrameLayout parent, and addChildWidget nests one element inside another, so a node
 * tree becomes a matching view tree. Both the root view and the node are kept for subclasses to
 * use.
 */
package com.bytedance.sdk.openadsdk.core.dynamic.dynamicview;

import android.content.Context;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.core.dynamic.info.ElementNode;

/** One template element: placed at the node's x/y with its width/height (dp) inside its parent. */
public abstract class DynamicBaseWidget extends FrameLayout {
    public final DynamicRootView rootView;
    public final ElementNode node;

    public DynamicBaseWidget(Context context, DynamicRootView rootView, ElementNode node) {
        super(context);
        this.rootView = rootView;
        this.node = node;
        // Multiplying by density converts dp to pixels. For example, a node 100 dp wide at density
        // 2.5 becomes 250 px, and the int casts drop any fraction.
        float density = context.getResources().getDisplayMetrics().density;
        LayoutParams params = new LayoutParams((int) (node.getWidth() * density), (int) (node.getHeight() * density));
        params.leftMargin = (int) (node.getX() * density);
        params.topMargin = (int) (node.getY() * density);
        setLayoutParams(params);
    }

    public void addChildWidget(DynamicBaseWidget child) {
        // A null child is ignored instead of being passed to addView.
        if (child != null) {
            addView(child);
        }
    }
}
