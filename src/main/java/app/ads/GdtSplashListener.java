/*
 * Receives events of a GDT splash ad started by GdtSplashLoader. It shows the skip control once
 * the ad presents, updates its countdown text and records clicks in a shared flag. On no ad it
 * falls back once to a CSJ splash. A dismissal after a click hands completion to SplashWaitTask,
 * which waits until the splash window is visible again; a dismissal without a click ends the
 * splash as a success at once.
 */
package app.ads;

import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

import java.util.Timer;

import app.util.StatsReporter;

public class GdtSplashListener implements SplashADListener {
    public final GdtSplashLoader owner;
    /**
     * One-slot flag shared with GdtSplashLoader. It is set on click and read on dismiss.
     */
    public final boolean[] clicked;
    public final View jumpParent;
    public final TextView jumpText;

    public GdtSplashListener(GdtSplashLoader owner, boolean[] clicked, View jumpParent, TextView jumpText) {
        this.owner = owner;
        this.clicked = clicked;
        this.jumpParent = jumpParent;
        this.jumpText = jumpText;
    }

    @Override
    public void onADClicked() {
        try {
            clicked[0] = true;
            StatsReporter.report(1, 2);
            owner.callback.onAdClicked();
        } catch (Exception e) {
            e.printStackTrace();
            StatsReporter.report(1, 4);
            AdHelper.notifySplash(owner.callback, false, "gdtSplash未知错误" + AdHelper.describe(e));
        }
    }

    @Override
    public void onADDismissed() {
        try {
            if (clicked[0]) {
                Timer timer = new Timer();
                // The timer first runs 2500 ms after dismissal and then every 500 ms, checking at
                // 2.5 s, 3.0 s, 3.5 s and so on until SplashWaitTask cancels it.
                timer.schedule(new SplashWaitTask(this, timer), 2500, 500);
            } else {
                AdHelper.notifySplash(owner.callback, true, "成功");
            }
        } catch (Exception e) {
            StatsReporter.report(1, 4);
            AdHelper.notifySplash(owner.callback, false, "gdtSplash未知错误" + AdHelper.describe(e));
        }
    }

    @Override
    public void onNoAD(AdError adError) {
        try {
            // Fallback is skipped when this attempt came from a fallback or the CSJ splash id is
            // disabled. The CSJ request is made with fallback off, so a CSJ failure cannot lead
            // back to GDT.
            if (!owner.fallbackAllowed || AdHelper.isIdDisabled(AdHelper.adConfig.csjSplashId())) {
                StatsReporter.report(1, 3);
                AdHelper.notifySplash(owner.callback, false, "gdtSplash" + adError.getErrorMsg() + " code:" + adError.getErrorCode());
            } else {
                AdHelper.loadCsjSplash(owner.activity, owner.container, false, owner.callback);
            }
            Log.e("fumiad", "gdtSplash" + adError.getErrorMsg() + "  code:" + adError.getErrorCode());
        } catch (Exception e) {
            e.printStackTrace();
            StatsReporter.report(1, 4);
            AdHelper.notifySplash(owner.callback, false, "gdtSplash未知错误" + AdHelper.describe(e));
        }
    }

    @Override
    public void onADPresent() {
        try {
            StatsReporter.report(1, 1);
            owner.callback.onAdShow();
            // The skip control stays hidden until the ad actually presents.
            jumpParent.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
            StatsReporter.report(1, 4);
            AdHelper.notifySplash(owner.callback, false, "gdtSplash未知错误" + AdHelper.describe(e));
        }
    }

    @Override
    public void onADTick(long l) {
        try {
            // The remaining milliseconds are shown as whole seconds by integer division; 2999 ms
            // shows 2.
            jumpText.setText("跳过 " + l / 1000);
        } catch (Exception e) {
            e.printStackTrace();
            StatsReporter.report(1, 4);
            AdHelper.notifySplash(owner.callback, false, "gdtSplash未知错误" + AdHelper.describe(e));
        }
    }

    @Override
    public void onADExposure() {

    }

    @Override
    public void onADLoaded(long l) {

    }
}
