/*
 * Video variant of the popup express ad: it builds a NativeExpressVideoView through the
 * createExpressView hook and exposes that view's video model and video listener.
 */
package com.bytedance.sdk.openadsdk.core.interaction;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.core.config.AdMaterial;
import com.bytedance.sdk.openadsdk.core.nativeexpress.NativeExpressVideoView;
import com.bytedance.sdk.openadsdk.multipro.settings.ProcessState;

public class ExpressVideoInteractionAd extends ExpressInteractionAd {
    public ExpressVideoInteractionAd(Context context, AdMaterial adMaterial, AdSlot adSlot) {
        super(context, adMaterial, adSlot);
    }

    @Override
    public void createExpressView(@NonNull Context context, AdMaterial meta, AdSlot adSlot, String tag) {
        // Runs from the base constructor before this class's fields exist, so it uses only its
        // parameters; unlike the base version it passes the tag parameter through.
        expressView = new NativeExpressVideoView(context, meta, adSlot, tag);
    }

    @Override
    public ProcessState getVideoModel() {
        if (expressView != null) {
            // The cast holds because createExpressView here always builds a
            // NativeExpressVideoView.
            return ((NativeExpressVideoView) expressView).getVideoModel();
        }
        return null;
    }

    @Override
    public void setVideoAdListener(TTNativeExpressAd.ExpressVideoAdListener listener) {
        if (expressView != null) {
            expressView.setVideoAdListener(listener);
        }
    }
}
