package com.bytedance.sdk.openadsdk;

import android.view.View;

/** A loaded splash ad: its view and its interaction callbacks. */
public interface TTSplashAd {

    View getSplashView();

    void setSplashInteractionListener(AdInteractionListener listener);

    interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }
}
