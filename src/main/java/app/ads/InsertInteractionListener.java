/*
 * Handles render and interaction events for one CSJ interstitial ad, which it holds together with
 * its loader. A successful render shows the ad on the loader's activity and reports the show. A
 * render failure takes the same retry-or-report path as InsertAdLoader.onError, and a dismissal is
 * passed on as onAdClose.
 */
package app.ads;

import android.util.Log;
import android.view.View;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import app.util.StatsReporter;

public class InsertInteractionListener implements TTNativeExpressAd.AdInteractionListener {

    public final InsertAdLoader owner;
    public final TTNativeExpressAd ad;

    public InsertInteractionListener(InsertAdLoader owner, TTNativeExpressAd ad) {
        this.owner = owner;
        this.ad = ad;
    }

    @Override
    public void onAdClicked(View view, int i) {
        StatsReporter.report(7, 2);
        owner.callback.onAdClicked();
    }

    /**
     * The show is reported from onRenderSuccess instead, right after showInteractionExpressAd.
     */
    @Override
    public void onAdShow(View view, int i) {

    }

    @Override
    public void onRenderFail(View view, String s, int i) {
        if (!owner.fallbackAllowed || AdHelper.fallbackDisabled || AdHelper.isIdEmpty(AdHelper.adConfig.csjInsertId())) {
            StatsReporter.report(7, 3);
            owner.callback.onError("csjInsertRenderFail" + s + "  code:" + i);
        } else {
            AdHelper.loadInsertAd(owner.activity, false, owner.width, owner.height, owner.callback);
        }
        Log.e("fumiad", "csjInsertRenderFail" + s + "  code:" + i);
    }

    @Override
    public void onRenderSuccess(View view, float v, float v1) {
        // The ad is shown only here, so the interstitial never appears if rendering fails.
        ad.showInteractionExpressAd(owner.activity);
        StatsReporter.report(7, 1);
        owner.callback.onAdShow();
    }

    @Override
    public void onAdDismiss() {
        owner.callback.onAdClose();
    }

}
