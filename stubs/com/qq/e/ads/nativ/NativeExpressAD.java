// Stand-in for the GDT ad SDK (com.qq.e.ads.nativ.NativeExpressAD): loads the stand-in ad of stubs/data.
package com.qq.e.ads.nativ;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.util.AdError;
import com.qq.e.comm.util.StandInAds;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class NativeExpressAD {
    private final Activity activity;
    private final String posId;
    private final NativeExpressADListener listener;

    public NativeExpressAD(Activity activity, ADSize size, String posId, NativeExpressADListener listener) {
        this.activity = activity;
        this.posId = posId;
        this.listener = listener;
    }

    /**
     * The policy is ignored in this stub, whereas the SDK applies it to how the ads' videos play.
     */
    public void setVideoPlayPolicy(int policy) {
    }

    /**
     * This stub looks the ad up locally and makes no request, unlike the SDK, which loads ads from
     * its server.
     */
    public void loadAD(int count) {
        JSONObject ad = StandInAds.find(posId);
        Handler handler = new Handler(Looper.getMainLooper());
        if (ad == null) {
            handler.post(() -> listener.onNoAD(new AdError(StandInAds.NO_AD, "no ad")));
            return;
        }
        List<NativeExpressADView> views = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            views.add(new NativeExpressADView(activity, ad, listener));
        }
        handler.post(() -> listener.onADLoaded(views));
    }

    public interface NativeExpressADListener {
        void onNoAD(AdError adError);

        void onADLoaded(List<NativeExpressADView> list);

        void onRenderSuccess(NativeExpressADView view);

        void onRenderFail(NativeExpressADView view);

        void onADExposure(NativeExpressADView view);

        void onADClicked(NativeExpressADView view);

        void onADClosed(NativeExpressADView view);

        void onADLeftApplication(NativeExpressADView view);

        void onADCloseOverlay(NativeExpressADView view);

        void onADOpenOverlay(NativeExpressADView view);
    }
}
