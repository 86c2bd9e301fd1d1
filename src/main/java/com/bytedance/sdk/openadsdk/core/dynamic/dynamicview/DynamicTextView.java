/*
 * Text element. The constructor gets its inner view from createText, which subclasses override,
 * and applies text, colour, size and background from the node's style when style data exists. It
 * then fills the node's box with that view.
 */
package com.bytedance.sdk.openadsdk.core.dynamic.dynamicview;

import android.content.Context;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.core.dynamic.info.ElementNode;
import com.bytedance.sdk.openadsdk.core.dynamic.info.ElementStyle;

/** A text element, styled from its node. */
public class DynamicTextView extends DynamicBaseWidget {
    public final TextView textView;

    public DynamicTextView(Context context, DynamicRootView rootView, ElementNode node) {
        super(context, rootView, node);
        textView = createText(context);
        // Without raw style data, the text view keeps its default empty text and colours.
        if (node.getStyle().getStyle() != null) {
            ElementStyle style = new ElementStyle(node.getStyle());
            textView.setText(style.getTextContent());
            textView.setTextColor(style.getTextColor());
            // With one argument, setTextSize takes the value in scaled pixels (sp).
            textView.setTextSize(style.getTextSize());
            // The background is set on this container, not on the inner text view.
            setBackgroundColor(style.getBackgroundColor());
        }
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    TextView createText(Context context) {
        return new TextView(context);
    }
}
