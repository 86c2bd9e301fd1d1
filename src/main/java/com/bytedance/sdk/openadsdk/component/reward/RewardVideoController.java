package com.bytedance.sdk.openadsdk.component.reward;

import android.content.Context;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.core.config.AdMaterial;
import com.bytedance.sdk.openadsdk.core.video.controller.BaseVideoController;

/**
 * The rewarded video's player (in the frame the ad's view gives it). The screen follows the video through the
 * playback callback, so the player's own start/pause/ready hooks have nothing more to do.
 */
public class RewardVideoController extends BaseVideoController {

    public RewardVideoController(Context context, FrameLayout videoFrame, AdMaterial ad) {
        super(context, videoFrame, ad);
    }

    /** 3: full-screen video, whose load timeout is its slot's own. */
    @Override
    public int getMode() {
        return 3;
    }

    @Override
    public void onVideoSizeChanged(int what, int extra) {
    }

    @Override
    public void onVideoStart() {
    }

    @Override
    public void onVideoPause() {
    }

    @Override
    public void onVideoReady() {
    }

    @Override
    public void onRenderStart() {
    }

    @Override
    public void onPreparedRenderStart() {
    }
}
