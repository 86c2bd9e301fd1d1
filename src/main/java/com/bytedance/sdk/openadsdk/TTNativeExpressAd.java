package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.view.View;

/** A loaded express ad (the interstitial): render it, then show it over an activity. */
public interface TTNativeExpressAd {

    void render();

    void showInteractionExpressAd(Activity activity);

    void setExpressInteractionListener(AdInteractionListener listener);

    interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);

        void onAdDismiss();
    }
}
