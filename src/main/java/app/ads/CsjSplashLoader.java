/*
 * Sends a CSJ splash ad request sized to the container, with a 3000 ms timeout and
 * CsjSplashListener receiving the result.
 */
package app.ads;

import android.app.Activity;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;

public final class CsjSplashLoader implements Runnable {
    public final ViewGroup container;
    public final Activity activity;
    public final boolean fallbackAllowed;
    public final SplashCallback callback;

    public CsjSplashLoader(ViewGroup container, Activity activity, boolean fallbackAllowed, SplashCallback callback) {
        this.container = container;
        this.activity = activity;
        this.fallbackAllowed = fallbackAllowed;
        this.callback = callback;
    }

    @Override
    public void run() {
        // The size is read when this runs, so the container must already be laid out. A zero size
        // would be passed straight to setImageAcceptedSize.
        int width = container.getWidth();
        int height = container.getHeight();
        // The splash-requesting flag is raised only while the loadSplashAd call itself runs, not
        // until the listener fires.
        AdHelper.setSplashRequesting(true);
        AdHelper.ttAdManager.createAdNative(activity).loadSplashAd(new AdSlot.Builder()
                .setCodeId(AdHelper.adConfig.csjSplashId())
                .setSupportDeepLink(true)
                .setImageAcceptedSize(width, height)
                .build(), new CsjSplashListener(this), 3000);
        AdHelper.setSplashRequesting(false);
    }
}
