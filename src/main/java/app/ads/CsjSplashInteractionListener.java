/*
 * Passes interaction events of a loaded CSJ splash ad to the caller's splash callback, reporting
 * statistic codes (1,1) for show and (1,2) for click.
 */
package app.ads;

import android.view.View;

import com.bytedance.sdk.openadsdk.TTSplashAd;

import app.util.StatsReporter;

public class CsjSplashInteractionListener implements TTSplashAd.AdInteractionListener {
    public final CsjSplashListener owner;

    public CsjSplashInteractionListener(CsjSplashListener owner) {
        this.owner = owner;
    }

    @Override
    public void onAdClicked(View view, int i) {
        StatsReporter.report(1, 2);
        owner.owner.callback.onAdClicked();
    }

    @Override
    public void onAdShow(View view, int i) {
        StatsReporter.report(1, 1);
        owner.owner.callback.onAdShow();
    }

    /**
     * Skip and natural time-out both end the splash as a success.
     */
    @Override
    public void onAdSkip() {
        AdHelper.notifySplash(owner.owner.callback, true, "成功");
    }

    @Override
    public void onAdTimeOver() {
        AdHelper.notifySplash(owner.owner.callback, true, "成功");
    }
}
