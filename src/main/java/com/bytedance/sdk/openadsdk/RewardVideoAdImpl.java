/*
 * Turns one ad JSON from the ad server into a rewarded video ad and launches the SDK's reward
 * video activity for it. Construction parses the material, attaches the slot and queues the
 * highlight video for caching. showRewardVideoAd hands the material and listener to the activity
 * through TTRewardVideoActivity.setPending before starting it, so setRewardAdInteractionListener
 * must be called before the show to take effect.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Intent;

import com.bytedance.sdk.openadsdk.activity.base.TTRewardExpressVideoActivity;
import com.bytedance.sdk.openadsdk.activity.base.TTRewardVideoActivity;
import com.bytedance.sdk.openadsdk.core.AdInfoParser;
import com.bytedance.sdk.openadsdk.core.config.AdMaterial;
import com.bytedance.sdk.openadsdk.multipro.MultiProcessUtils;
import com.bytedance.sdk.openadsdk.multipro.aidl.callback.RewardVideoCallbackManager;
import com.bytedance.sdk.openadsdk.multipro.aidl.callback2.RewardAdListenerStub;
import com.bytedance.sdk.openadsdk.utils.Logger;
import com.bytedance.sdk.openadsdk.videocache.VideoCacheManager;
import com.bytedance.sdk.openadsdk.videocache.VideoCacheRequest;

import org.json.JSONObject;

/**
 * A rewarded video ad from the ad server: its video preloads through the video cache; shown on the SDK's rewarded
 * video screen. With the SDK in several
 * processes the app's listener is reached through the listener relay, under a key the screen gets.
 */
class RewardVideoAdImpl implements TTRewardVideoAd {
    private final AdMaterial material;
    private final String rewardName;
    private final int rewardAmount;
    /**
     * May stay null; then the activity gets no listener in either branch.
     */
    private RewardAdInteractionListener listener;

    RewardVideoAdImpl(JSONObject ad, AdSlot slot) {
        material = AdInfoParser.parse(ad);
        material.setAdSlot(slot);
        // Missing fields give a null reward name and an amount of 0, which reach the activity as
        // extras unchanged.
        rewardName = ad.optString("reward_name", null);
        rewardAmount = ad.optInt("reward_amount");
        // Only ads with a highlight preload; its media URL is queued on the shared video cache at
        // load time, before any show.
        if (material.getHighlight() != null) {
            VideoCacheManager.getInstance().enqueue(new VideoCacheRequest().setUrl(material.getHighlight().getMediaUrl()));
        }
    }

    @Override
    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    @Override
    public void showRewardVideoAd(Activity activity) {
        // The express activity class is always the one launched; the extra keys come from
        // TTRewardVideoActivity.
        Intent intent = new Intent(activity, TTRewardExpressVideoActivity.class);
        intent.putExtra(TTRewardVideoActivity.EXTRA_REWARD_NAME, rewardName);
        intent.putExtra(TTRewardVideoActivity.EXTRA_REWARD_AMOUNT, rewardAmount);
        if (MultiProcessUtils.isMultiProcess() && listener != null) {
            // The timestamp keeps keys apart when the same ad is shown twice. For example, unique
            // key "ad7" shown at 1234 ms gives "ad7_1234".
            String key = material.getUniqueKey() + "_" + System.currentTimeMillis();
            try {
                RewardVideoCallbackManager.getInstance().registerRewardVideoListener(key, new RewardAdListenerStub(listener));
                intent.putExtra(TTRewardVideoActivity.EXTRA_LISTENER_KEY, key);
            } catch (Exception e) {
                Logger.error(Logger.TAG, "reward listener relay", e);
            }
            // In the multi-process case the listener goes only through the relay, so the pending
            // listener is null.
            TTRewardVideoActivity.setPending(material, null);
        } else {
            TTRewardVideoActivity.setPending(material, listener);
        }
        // Started from the app's activity, so no new-task flag is added.
        activity.startActivity(intent);
    }
}
