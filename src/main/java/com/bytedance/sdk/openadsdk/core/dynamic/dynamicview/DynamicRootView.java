/*
 * Top of the rendered view tree. setDynamicBaseWidget both records the root widget and attaches it
 * as a child, and the two report methods pass the render's outcome to the listener.
 * onRenderSuccess reads its size from the root widget's node, so the widget must be set before
 * that method runs while a listener is present.
 */
package com.bytedance.sdk.openadsdk.core.dynamic.dynamicview;

import android.content.Context;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.core.nativeexpress.RenderListener;

/** Holds the widget tree of a rendered template and reports the render's end. */
public class DynamicRootView extends FrameLayout {
    private RenderListener renderListener;
    private DynamicBaseWidget dynamicBaseWidget;

    public DynamicRootView(Context context) {
        super(context);
    }

    public void setRenderListener(RenderListener listener) {
        this.renderListener = listener;
    }

    public void setDynamicBaseWidget(DynamicBaseWidget widget) {
        this.dynamicBaseWidget = widget;
        // Each call adds another child, so calling this twice leaves both widgets attached while
        // only the last one is kept.
        addView(widget);
    }

    public DynamicBaseWidget getDynamicBaseWidget() {
        return dynamicBaseWidget;
    }

    public void onRenderSuccess() {
        if (renderListener != null) {
            // The reported width and height are the node's dp values, not the measured pixel size.
            renderListener.onRenderSuccess(this, dynamicBaseWidget.node.getWidth(), dynamicBaseWidget.node.getHeight());
        }
    }

    public void onRenderFail() {
        if (renderListener != null) {
            // Failure is reported with the fixed code 106. When no listener is set, nothing is
            // reported at all.
            renderListener.onRenderFail(106);
        }
    }
}
