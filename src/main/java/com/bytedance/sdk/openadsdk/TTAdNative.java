/*
 * Declares the three ad loads an activity can start. Each has its own listener, which receives
 * either the loaded ad or an error code and message.
 */
package com.bytedance.sdk.openadsdk;

import java.util.List;

/** Loads ads for one activity (made by {@link TTAdManager#createAdNative}). */
public interface TTAdNative {

    /**
     * timeout is in milliseconds and bounds both connecting and reading; only the splash listener
     * has a separate onTimeout for it.
     */
    void loadSplashAd(AdSlot adSlot, SplashAdListener listener, int timeout);

    void loadInteractionExpressAd(AdSlot adSlot, NativeExpressAdListener listener);

    void loadRewardVideoAd(AdSlot adSlot, RewardVideoAdListener listener);

    interface SplashAdListener {
        void onError(int code, String message);

        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }

    interface NativeExpressAdListener {
        void onError(int code, String message);

        /**
         * Receives a list; the loader here always puts exactly one ad in it.
         */
        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);
    }
}
