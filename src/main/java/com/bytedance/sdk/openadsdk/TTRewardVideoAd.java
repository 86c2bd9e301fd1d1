package com.bytedance.sdk.openadsdk;

/** A rewarded video ad (only its listener so far). */
public interface TTRewardVideoAd {
    interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean verified, int amount, String rewardName, int code, String message);

        void onSkippedVideo();
    }
}
