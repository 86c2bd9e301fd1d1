package com.bytedance.sdk.openadsdk;

/** A rewarded video ad: shown over an activity, it tells the listener of the show, the video's end and the reward. */
public interface TTRewardVideoAd {
    void setRewardAdInteractionListener(RewardAdInteractionListener listener);

    void showRewardVideoAd(android.app.Activity activity);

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
