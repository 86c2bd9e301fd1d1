package com.bytedance.sdk.openadsdk.core.nativeexpress;

import android.content.Context;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.core.config.AdMaterial;
import com.bytedance.sdk.openadsdk.multipro.settings.ProcessState;

/** An express view whose ad has a video: its play state, and the video listener told when the ad shows. */
public class NativeExpressVideoView extends NativeExpressView {
    private final ProcessState videoModel = new ProcessState();

    public NativeExpressVideoView(Context context, AdMaterial adMaterial, AdSlot adSlot, String tag) {
        super(context, adMaterial, adSlot, tag);
    }

    public ProcessState getVideoModel() {
        return videoModel;
    }

    @Override
    public void afterAdShown() {
        if (videoAdListener != null) {
            videoAdListener.onVideoAdStartPlay();
        }
    }
}
