/*
 * Creates a full-width, auto-height GDT native express ad for the configured native splash id and
 * requests one ad. The container's current size and a shared one-slot views array are passed to
 * GdtNativeSplashListener. If building or sending the request fails, it takes the same
 * retry-or-fail path as the listener's onNoAD: retry once with fallback off, or report code (1,4).
 */
package app.ads;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;

import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;

import pro.dxys.fumiad.view.FumiJumpView;
import app.util.StatsReporter;

public final class GdtNativeSplashLoader implements Runnable {

    public final ViewGroup container;
    public final Activity activity;
    public final SplashCallback callback;
    public final boolean fallbackAllowed;

    public GdtNativeSplashLoader(ViewGroup container, Activity activity, SplashCallback callback, boolean fallbackAllowed) {
        this.container = container;
        this.activity = activity;
        this.callback = callback;
        this.fallbackAllowed = fallbackAllowed;
    }

    @Override
    public void run() {
        try {
            FumiJumpView[] views = new FumiJumpView[1];
            String posId = AdHelper.adConfig.gdtNativeSplashId();
            // The container size is captured now and reused when the ad loads, so the container
            // should already be measured.
            int width = container.getWidth();
            int height = container.getHeight();
            float density = AdHelper.density;
            NativeExpressAD ad = new NativeExpressAD(activity, new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT), posId, new GdtNativeSplashListener(this, width, height, views));
            ad.setVideoPlayPolicy(1);
            // loadAD(1) asks for a single ad, which matches the listener using only the first list
            // item.
            ad.loadAD(1);
        } catch (Exception e) {
            if (fallbackAllowed && !AdHelper.isIdDisabled(AdHelper.adConfig.gdtNativeRetryId())) {
                AdHelper.loadGdtNativeSplash(activity, container, false, callback);
            } else {
                StatsReporter.report(1, 4);
                AdHelper.notifySplash(callback, false, "gdtNativeSplashAd未知错误" + AdHelper.describe(e));
            }
            Log.e("fumiad", "gdtNativeSplashAd未知错误");
            e.printStackTrace();
        }
    }

}
