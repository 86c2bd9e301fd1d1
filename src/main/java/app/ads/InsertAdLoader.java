/*
 * Listens for a CSJ native express interstitial request. On load it takes the first ad, attaches
 * InsertInteractionListener and starts rendering. The ad is shown only after a successful render.
 * On error it retries through AdHelper.loadInsertAd, or reports the error to the callback with
 * statistic code (7,3).
 */
package app.ads;

import android.app.Activity;
import android.util.Log;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import java.util.List;

import app.util.StatsReporter;

public final class InsertAdLoader implements TTAdNative.NativeExpressAdListener {

    public final boolean fallbackAllowed;
    public final Activity activity;
    public final float width;
    public final float height;
    public final InsertCallback callback;

    public InsertAdLoader(boolean fallbackAllowed, Activity activity, float width, float height, InsertCallback callback) {
        this.fallbackAllowed = fallbackAllowed;
        this.activity = activity;
        this.width = width;
        this.height = height;
        this.callback = callback;
    }

    @Override
    public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
        TTNativeExpressAd ad = ads.get(0);
        ad.setExpressInteractionListener(new InsertInteractionListener(this, ad));
        ad.render();
    }

    @Override
    public void onError(int i, String s) {
        // A retry needs this attempt to allow fallback, global fallback to be on and a CSJ insert
        // id to be configured. Passing false marks the retry as not allowed to fall back again.
        if (!fallbackAllowed || AdHelper.fallbackDisabled || AdHelper.isIdEmpty(AdHelper.adConfig.csjInsertId())) {
            StatsReporter.report(7, 3);
            callback.onError("csjInsert" + s + "  code:" + i);
        } else {
            AdHelper.loadInsertAd(activity, false, width, height, callback);
        }
        Log.e("fumiad", "csjInsert" + s + "  code:" + i);
    }

}
