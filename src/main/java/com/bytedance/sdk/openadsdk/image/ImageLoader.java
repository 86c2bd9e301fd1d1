package com.bytedance.sdk.openadsdk.image;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/** Loads an ad's image URL into a view. */
public final class ImageLoader {
    private final Context context;

    private ImageLoader(Context context) {
        this.context = context;
    }

    public static ImageLoader with(Context context) {
        return new ImageLoader(context);
    }

    public void load(String url, ImageView view) {
        if (view != null && !TextUtils.isEmpty(url)) {
            Glide.with(context).load(url).into(view);
        }
    }
}
