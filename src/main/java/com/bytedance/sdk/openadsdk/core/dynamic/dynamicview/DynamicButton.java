/*
 * Reuses all of DynamicTextView's styling and only swaps the inner view for a Button, by
 * overriding the factory method.
 */
package com.bytedance.sdk.openadsdk.core.dynamic.dynamicview;

import android.content.Context;
import android.widget.Button;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.core.dynamic.info.ElementNode;

/** The call-to-action button element. */
public class DynamicButton extends DynamicTextView {
    public DynamicButton(Context context, DynamicRootView rootView, ElementNode node) {
        super(context, rootView, node);
    }

    /**
     * This runs from the parent constructor, before this class's fields are initialised, so it
     * must only build and return the view.
     */
    @Override
    TextView createText(Context context) {
        return new Button(context);
    }
}
