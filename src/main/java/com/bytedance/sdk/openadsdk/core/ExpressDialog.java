/*
 * Builds the dialog's views in code: a content frame filling the window, plus two square buttons
 * in its top corners, dislike at the start and close at the end. Button clicks go to the callback,
 * and all three views are handed to it once built.
 */
package com.bytedance.sdk.openadsdk.core;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

/** The interstitial's window: the ad's content area with a dislike mark and a close button over it. */
public class ExpressDialog extends Dialog {
    public ExpressDialog(Activity activity) {
        super(activity);
    }

    /** Builds the views, hands them to the callback and routes the two buttons to it. */
    public void setup(boolean cancelable, final Callback callback) {
        setCancelable(cancelable);
        FrameLayout root = new FrameLayout(getContext());
        FrameLayout content = new FrameLayout(getContext());
        root.addView(content, new FrameLayout.LayoutParams(-1, -1));
        // Converts 24 dp to pixels. For example, a density of 2.0 gives 48 px per side.
        int size = (int) (getContext().getResources().getDisplayMetrics().density * 24);
        ImageView dislike = new ImageView(getContext());
        dislike.setImageDrawable(new ColorDrawable(Color.GRAY));
        root.addView(dislike, new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.START));
        ImageView close = new ImageView(getContext());
        close.setImageDrawable(new ColorDrawable(Color.DKGRAY));
        root.addView(close, new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.END));
        // The root becomes the dialog's content before the callback sees the views, so the
        // callback can fill the content frame inside a view tree that is already installed.
        setContentView(root);
        dislike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // callback is used without a null check here and at the end of setup, so it must
                // not be null.
                callback.onDislikeClick(v);
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onCloseClick(v);
            }
        });
        // Runs last, after both click listeners are set.
        callback.onViewsCreated(dislike, close, content);
    }

    public interface Callback {
        void onViewsCreated(ImageView dislike, ImageView close, FrameLayout content);

        void onDislikeClick(View view);

        void onCloseClick(View view);
    }
}
