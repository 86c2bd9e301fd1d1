/*
 * Receives the result of a GDT native express ad used as a splash. On load it renders the first
 * ad, stretches it vertically and places it inside an inflated layout in the owner's container. It
 * also wires that layout's FumiJumpView to finish the splash through NativeSplashCloseListener. On
 * no ad or a setup exception it retries once with fallback off, if this attempt allows fallback
 * and the retry id is enabled; otherwise it fails the splash.
 */
package app.ads;

import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;

import java.math.BigDecimal;
import java.util.List;

import pro.dxys.fumiad.R;
import pro.dxys.fumiad.view.FumiJumpView;
import app.util.DisplayUtil;
import app.util.StatsReporter;

public class GdtNativeSplashListener implements NativeExpressAD.NativeExpressADListener {
    public final GdtNativeSplashLoader owner;
    public final int width;
    public final int height;
    /**
     * One-slot array shared with the loader. It is filled in onADLoaded and read in onADClicked.
     */
    public final FumiJumpView[] views;

    public GdtNativeSplashListener(GdtNativeSplashLoader owner, int width, int height, FumiJumpView[] views) {
        this.owner = owner;
        this.width = width;
        this.height = height;
        this.views = views;
    }

    @Override
    public void onNoAD(AdError adError) {
        try {
            // The retry passes false, so if the retried load also gets no ad, it reports failure
            // instead of retrying again.
            if (owner.fallbackAllowed && !AdHelper.isIdDisabled(AdHelper.adConfig.gdtNativeRetryId())) {
                AdHelper.loadGdtNativeSplash(owner.activity, owner.container, false, owner.callback);
            } else {
                StatsReporter.report(1, 3);
                AdHelper.notifySplash(owner.callback, false, "gdtNativeSplashAd" + adError.getErrorMsg() + "  code:" + adError.getErrorCode());
            }
            Log.e("fumiad", "gdtNativeSplashAd" + adError.getErrorMsg() + "  code:" + adError.getErrorCode());
        } catch (Exception e) {
            e.printStackTrace();
            StatsReporter.report(1, 4);
            AdHelper.notifySplash(owner.callback, false, "gdtNativeSplashAd未知错误" + AdHelper.describe(e));
        }
    }

    @Override
    public void onADLoaded(List<NativeExpressADView> list) {
        try {
            // Only the first ad is used. An empty list throws here and takes the same
            // retry-or-fail path as onNoAD.
            NativeExpressADView adView = list.get(0);
            adView.render();
            // stretch the ad vertically so it fills the container
            double w = new BigDecimal(Double.toString(width)).multiply(new BigDecimal(Double.toString(1.778))).doubleValue();
            // w is the width times 1.778, computed through BigDecimal from decimal strings; a
            // width of 1080 gives 1920.24. DisplayUtil.scaleForScreen turns the height and w into
            // the Y scale factor.
            double h = DisplayUtil.scaleForScreen(height, w);
            // With the pivot at the top, the scale stretches the view downward and keeps its top
            // edge in place.
            adView.setPivotY(0);
            adView.setScaleY((float) h);

            // The container is cleared so a view from an earlier attempt does not remain under the
            // new layout.
            if (owner.container.getChildCount() > 0) {
                owner.container.removeAllViews();
            }
            RelativeLayout layout = (RelativeLayout) View.inflate(owner.activity, R.layout.fumi_view_splash_native, null);
            FrameLayout adContainer = layout.findViewById(R.id.adContainer);
            owner.container.addView(layout);
            adContainer.addView(adView);

            views[0] = layout.findViewById(R.id.fumiJumpView);
            // The jump view's size comes from config. Its close listener ends the splash through
            // onFinish directly, not through notifySplash.
            views[0].setup(AdHelper.adConfig.gdtNativeJumpWidth(), AdHelper.adConfig.gdtNativeJumpHeight(), new NativeSplashCloseListener(this));
        } catch (Exception e) {
            // A failure anywhere in layout setup takes the same retry-or-fail path as onNoAD.
            if (owner.fallbackAllowed && !AdHelper.isIdDisabled(AdHelper.adConfig.gdtNativeRetryId())) {
                AdHelper.loadGdtNativeSplash(owner.activity, owner.container, false, owner.callback);
            } else {
                StatsReporter.report(1, 4);
                AdHelper.notifySplash(owner.callback, false, "gdtNativeSplashAd未知错误" + AdHelper.describe(e));
            }
            Log.e("fumiad", "gdtNativeSplashAd未知错误");
            e.printStackTrace();
        }
    }

    @Override
    public void onRenderSuccess(NativeExpressADView adView) {


    }

    /**
     * A render failure never retries. It always fails the splash with code (1,3).
     */
    @Override
    public void onRenderFail(NativeExpressADView adView) {
        try {
            StatsReporter.report(1, 3);
            AdHelper.notifySplash(owner.callback, false, "gdtNativeSplashAd渲染失败");
            Log.e("fumiad", "gdtNativeSplashAd渲染失败");
        } catch (Exception e) {
            e.printStackTrace();
            StatsReporter.report(1, 4);
            AdHelper.notifySplash(owner.callback, false, "gdtNativeSplashAd未知错误" + AdHelper.describe(e));
        }
    }

    @Override
    public void onADExposure(NativeExpressADView adView) {
        try {
            StatsReporter.report(1, 1);
            owner.callback.onAdShow();
        } catch (Exception e) {
            e.printStackTrace();
            StatsReporter.report(1, 4);
            AdHelper.notifySplash(owner.callback, false, "gdtNativeSplashAd未知错误" + AdHelper.describe(e));
        }
    }

    @Override
    public void onADClicked(NativeExpressADView view) {
        FumiJumpView jumpView;
        try {
            StatsReporter.report(1, 2);
            owner.callback.onAdClicked();
            jumpView = views[0];
        } catch (Exception e) {
            e.printStackTrace();
            StatsReporter.report(1, 4);
            AdHelper.notifySplash(owner.callback, false, "gdtNativeSplashAd未知错误" + AdHelper.describe(e));
            return;
        }
        // setClicked runs after the try and is reached only when reporting the click did not
        // throw.
        jumpView.setClicked(true);
    }

    /**
     * Close and overlay events are ignored. The splash ends only through the jump view's close
     * listener or notifySplash.
     */
    @Override
    public void onADClosed(NativeExpressADView view) {

    }

    @Override
    public void onADLeftApplication(NativeExpressADView adView) {

    }

    @Override
    public void onADCloseOverlay(NativeExpressADView adView) {


    }

    @Override
    public void onADOpenOverlay(NativeExpressADView adView) {

    }
}
