/*
 * Image element that fills the node's box with a centre-cropped ImageView. When the node carries
 * style data with a non-empty image URL, it starts a Glide load into that view. Otherwise the view
 * stays empty.
 */
package com.bytedance.sdk.openadsdk.core.dynamic.dynamicview;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bytedance.sdk.openadsdk.core.dynamic.info.ElementNode;
import com.bytedance.sdk.openadsdk.core.dynamic.info.ElementStyle;

/** An image element, loaded from its node's image URL. */
public class DynamicImageView extends DynamicBaseWidget {
    public final ImageView imageView;

    public DynamicImageView(Context context, DynamicRootView rootView, ElementNode node) {
        super(context, rootView, node);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // ElementStyle is only built when raw style data exists. Without style data, no URL is
        // read and no load starts.
        if (node.getStyle().getStyle() != null) {
            String url = new ElementStyle(node.getStyle()).getImageUrl();
            if (!TextUtils.isEmpty(url)) {
                // Glide fetches and sets the image asynchronously, so the view can be blank until
                // the load finishes.
                Glide.with(context).load(url).into(imageView);
            }
        }
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}
