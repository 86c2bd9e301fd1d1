/*
 * Starts a GDT splash ad. With no GDT splash id configured it either falls back to CSJ or fails.
 * Otherwise it inflates the GDT splash layout into the container, sizes the skip view from config,
 * and fetches and shows the ad with a 3000 ms timeout. The found views and a fresh clicked flag go
 * to GdtSplashListener.
 */
package app.ads;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qq.e.ads.splash.SplashAD;

import pro.dxys.fumiad.R;
import app.date.DisplayUtils;
import app.util.StatsReporter;

public final class GdtSplashLoader implements Runnable {

    public final boolean fallbackAllowed;
    public final Activity activity;
    public final ViewGroup container;
    public final SplashCallback callback;

    public GdtSplashLoader(boolean fallbackAllowed, Activity activity, ViewGroup container, SplashCallback callback) {
        this.fallbackAllowed = fallbackAllowed;
        this.activity = activity;
        this.container = container;
        this.callback = callback;
    }

    @Override
    public void run() {
        // A missing id hands off to CSJ with fallback off, so a CSJ failure cannot return to GDT,
        // or else fails with code (1,3) when this attempt may not fall back.
        if (AdHelper.isIdEmpty(AdHelper.adConfig.gdtSplashId())) {
            if (fallbackAllowed) {
                AdHelper.loadCsjSplash(activity, container, false, callback);
            } else {
                StatsReporter.report(1, 3);
                AdHelper.notifySplash(callback, false, "gdtId没有配置");
            }
            return;
        }

        // Inflating with the container as root attaches the layout to it and returns the
        // container, so the lookups below search the whole container.
        View contentView = View.inflate(activity, R.layout.fumi_view_gdt_splash, container);
        ViewGroup splashContainer = contentView.findViewById(R.id.gdtContainer);
        View jumpParent = contentView.findViewById(R.id.jumpParent_gdt);
        TextView jumpText = contentView.findViewById(R.id.jump_gdt);
        View jumpView = contentView.findViewById(R.id.v_jump);
        // The skip view size is configured in dp and converted to pixels for this activity.
        jumpView.getLayoutParams().width = DisplayUtils.INSTANCE.dpToPx(activity, AdHelper.adConfig.gdtSplashWidth());
        jumpView.getLayoutParams().height = DisplayUtils.INSTANCE.dpToPx(activity, AdHelper.adConfig.gdtSplashHeight());
        // The flag is an array so the listener can change it; it starts false for each load.
        final boolean[] clicked = {false};
        SplashAD splashAD = new SplashAD(activity, jumpView, AdHelper.adConfig.gdtSplashId(), new GdtSplashListener(this, clicked, jumpParent, jumpText), 3000);
        splashAD.fetchAndShowIn(splashContainer);
    }

}
