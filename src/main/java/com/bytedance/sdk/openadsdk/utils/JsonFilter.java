package com.bytedance.sdk.openadsdk.utils;

import android.content.Context;
import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

/** View helpers of the ad views: dp sizes, the screen width, a view's place and size, touch areas. */
public final class JsonFilter {
    private JsonFilter() {
    }

    public static float dpToPx(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static int dpToPxInt(Context context, float dp) {
        return (int) (dpToPx(context, dp) + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** The view's top-left on screen; 0,0 without a view. */
    public static int[] getLocation(View view) {
        int[] location = new int[2];
        if (view != null) {
            view.getLocationOnScreen(location);
        }
        return location;
    }

    public static int[] getSize(View view) {
        return view == null ? new int[2] : new int[]{view.getWidth(), view.getHeight()};
    }

    public static void setVisibility(View view, int visibility) {
        if (view != null && view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    /** Lets the parent pass touches around the view (by the given margins) to it. */
    public static void expandTouchArea(final View view, final int top, final int bottom, final int left, final int right) {
        if (view == null || !(view.getParent() instanceof View)) {
            return;
        }
        final View parent = (View) view.getParent();
        parent.post(new Runnable() {
            @Override
            public void run() {
                Rect area = new Rect();
                view.getHitRect(area);
                area.top -= top;
                area.bottom += bottom;
                area.left -= left;
                area.right += right;
                parent.setTouchDelegate(new TouchDelegate(area, view));
            }
        });
    }

    /** Whether the SDK may act now: only once it has been started. */
    public static boolean isAllowed() {
        return com.bytedance.sdk.openadsdk.core.CoreManager.isInitialized();
    }

    /** Drops the empty (null) values of an event's JSON before it is stored. */
    public static void filter(org.json.JSONObject json) {
        java.util.List<String> empty = new java.util.ArrayList<>();
        for (java.util.Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (json.isNull(key)) {
                empty.add(key);
            }
        }
        for (String key : empty) {
            json.remove(key);
        }
    }

    /** The screen's width and height in pixels. */
    public static int[] getScreenSize(Context context) {
        android.util.DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    /** Pixels as dp. */
    public static float pxToDp(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().density;
    }

    /** Full screen for a video: the status and navigation bars hide until the user swipes. */
    public static void setImmersive(android.app.Activity activity) {
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
