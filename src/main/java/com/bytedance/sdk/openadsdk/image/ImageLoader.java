/*
 * Two paths: view loads go through Glide, and callback loads go through one shared file loader on
 * the SDK's network request queue.
 */
package com.bytedance.sdk.openadsdk.image;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/** Loads an ad's image URL into a view, or a file URL into the cache (on the SDK's request queue). */
public final class ImageLoader {
    /**
     * Static, so every ImageLoader instance shares it; it is created on the first callback load.
     */
    private static app.net.request.ImageLoader fileLoader;
    private final Context context;

    private ImageLoader(Context context) {
        this.context = context;
    }

    public static ImageLoader with(Context context) {
        return new ImageLoader(context);
    }

    public void load(String url, ImageView view) {
        // A null view or empty URL is ignored without error.
        if (view != null && !TextUtils.isEmpty(url)) {
            Glide.with(context).load(url).into(view);
        }
    }

    public void load(String url, app.net.request.ImageLoader.ImageCallback callback) {
        // Locked on the class so concurrent first calls create only one loader.
        synchronized (ImageLoader.class) {
            if (fileLoader == null) {
                fileLoader = new app.net.request.ImageLoader(context.getApplicationContext(),
                        com.bytedance.sdk.openadsdk.net.ImageLoader.getInstance(context).getRequestQueue());
            }
        }
        fileLoader.load(url, callback);
    }
}
