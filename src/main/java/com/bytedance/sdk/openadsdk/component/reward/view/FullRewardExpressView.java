package com.bytedance.sdk.openadsdk.component.reward.view;

import android.content.Context;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.core.config.AdMaterial;
import com.bytedance.sdk.openadsdk.core.nativeexpress.NativeExpressView;
import com.bytedance.sdk.openadsdk.core.nativeexpress.ExpressVideoListener;

/**
 * The rewarded video's express view: the ad's template with a frame the video plays in. While the view is hidden
 * its video pauses, and it resumes when the view shows again (through the screen that plays it).
 */
public class FullRewardExpressView extends NativeExpressView {
    private final FrameLayout videoFrame;
    private ExpressVideoListener videoListenerProxy;

    public FullRewardExpressView(Context context, AdMaterial adMaterial, AdSlot adSlot, String tag) {
        super(context, adMaterial, adSlot, tag);
        videoFrame = new FrameLayout(context);
        addView(videoFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setExpressVideoListenerProxy(ExpressVideoListener proxy) {
        this.videoListenerProxy = proxy;
    }

    public FrameLayout getVideoFrameLayout() {
        return videoFrame;
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (videoListenerProxy != null) {
            videoListenerProxy.controlVideo(visibility == VISIBLE ? 3 : 2);
        }
    }
}
