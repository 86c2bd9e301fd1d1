package com.bytedance.sdk.openadsdk.activity.base;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.core.config.AdMaterial;
import com.bytedance.sdk.openadsdk.utils.JsonFilter;

/** Base of the SDK's full-screen video activities. */
public class TTBaseVideoActivity extends Activity {

    /**
     * The size (dp) an ad's view takes on this screen while the window has no size yet: the screen's, its long side
     * the height in portrait (orientation 1) and the width in landscape (2).
     */
    public static float[] getDefaultAdSize(AdMaterial ad, Activity activity, int orientation) {
        int[] screen = JsonFilter.getScreenSize(activity);
        float a = JsonFilter.pxToDp(activity, screen[0]);
        float b = JsonFilter.pxToDp(activity, screen[1]);
        float longSide = Math.max(a, b);
        float shortSide = Math.min(a, b);
        if (orientation == 2) {
            return new float[]{longSide, shortSide};
        }
        return new float[]{shortSide, longSide};
    }
}
