/*
 * Handles the result of a CSJ splash request started by CsjSplashLoader. On error or timeout it
 * either falls back to a GDT splash with fallback switched off, or fails the splash with code
 * (1,3). On load it puts the ad view into the owner's container and attaches
 * CsjSplashInteractionListener. Exceptions in these handlers are reported with code (1,4) and end
 * the splash as a failure.
 */
package app.ads;

import android.util.Log;
import android.view.View;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTSplashAd;

import app.util.StatsReporter;

public class CsjSplashListener implements TTAdNative.SplashAdListener {

    public final CsjSplashLoader owner;

    public CsjSplashListener(CsjSplashLoader owner) {
        this.owner = owner;
    }

    @Override
    public void onError(int i, String s) {
        try {
            // Fallback is skipped when this attempt was itself a fallback, when fallback is
            // disabled globally, or when no GDT splash id is set. Passing false to loadGdtSplash
            // marks the GDT attempt as not allowed to fall back again.
            if (!owner.fallbackAllowed || AdHelper.fallbackDisabled || AdHelper.isIdEmpty(AdHelper.adConfig.gdtSplashId())) {
                StatsReporter.report(1, 3);
                AdHelper.notifySplash(owner.callback, false, "csjSplash:" + s + "  code:" + i);
            } else {
                AdHelper.loadGdtSplash(owner.activity, owner.container, false, owner.callback);
            }
            Log.e("fumiad", "csjSplash:" + s + "  code:" + i);
        } catch (Exception e) {
            e.printStackTrace();
            StatsReporter.report(1, 4);
            AdHelper.notifySplash(owner.callback, false, "csjSplash未知错误" + AdHelper.describe(e));
        }
    }


    @Override
    public void onTimeout() {
        try {
            // Unlike onError, this path does not check the GDT splash id before falling back.
            if (!owner.fallbackAllowed || AdHelper.fallbackDisabled) {
                StatsReporter.report(1, 3);
                AdHelper.notifySplash(owner.callback, false, "穿山甲开屏请求超时");
            } else {
                AdHelper.loadGdtSplash(owner.activity, owner.container, false, owner.callback);
            }
            Log.e("fumiad", "穿山甲开屏请求超时");
        } catch (Exception e) {
            e.printStackTrace();
            StatsReporter.report(1, 4);
            AdHelper.notifySplash(owner.callback, false, "csjSplash未知错误" + AdHelper.describe(e));
        }
    }

    @Override
    public void onSplashAdLoad(TTSplashAd ad) {
        // A null ad returns without notifying the callback.
        if (ad == null) {
            return;
        }

        try {
            View view = ad.getSplashView();
            // Earlier children are cleared so the splash view is the container's only child.
            owner.container.removeAllViews();
            owner.container.addView(view);

            ad.setSplashInteractionListener(new CsjSplashInteractionListener(this));
        } catch (Exception e) {
            e.printStackTrace();
            StatsReporter.report(1, 4);
            AdHelper.notifySplash(owner.callback, false, "csjSplash未知错误" + AdHelper.describe(e));
        }
    }

}
