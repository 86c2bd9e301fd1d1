// Stand-in for the GDT ad SDK (com.qq.e.ads.splash.SplashAD): shows the stand-in ad of stubs/data as a plain
// coloured view with its title, ticks every second and dismisses at the end or when the skip view is clicked.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qq.e.comm.util.AdError;
import com.qq.e.comm.util.StandInAds;

import org.json.JSONObject;

public class SplashAD {
    private final Activity activity;
    private final View skipView;
    private final String posId;
    private final SplashADListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long leftMs;
    private boolean dismissed;

    /**
     * fetchDelay is ignored here; the GDT SDK uses it as the time limit for fetching the ad.
     */
    public SplashAD(Activity activity, View skipContainer, String posId, SplashADListener listener, int fetchDelay) {
        this.activity = activity;
        this.skipView = skipContainer;
        this.posId = posId;
        this.listener = listener;
    }

    public void fetchAndShowIn(ViewGroup container) {
        JSONObject ad = StandInAds.find(posId);
        if (ad == null) {
            handler.post(() -> listener.onNoAD(new AdError(StandInAds.NO_AD, "no ad")));
            return;
        }
        leftMs = ad.optInt("duration", 5) * 1000L;
        TextView view = new TextView(activity);
        view.setText(ad.optString("title"));
        view.setTextColor(Color.WHITE);
        view.setTextSize(24);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(Color.parseColor(ad.optString("color", "#2E7D32")));
        view.setOnClickListener(v -> listener.onADClicked());
        handler.post(() -> {
            listener.onADLoaded(System.currentTimeMillis() + 30 * 60 * 1000);
            container.addView(view, new ViewGroup.LayoutParams(-1, -1));
            // With a null skip view there is no way to skip early here, whereas the GDT SDK then
            // shows its own skip button.
            if (skipView != null) skipView.setOnClickListener(v -> dismiss());
            listener.onADPresent();
            listener.onADExposure();
            tick();
        });
    }

    private void tick() {
        if (dismissed) return;
        if (leftMs <= 0) {
            dismiss();
            return;
        }
        listener.onADTick(leftMs);
        leftMs -= 1000;
        handler.postDelayed(this::tick, 1000);
    }

    private void dismiss() {
        if (dismissed) return;
        dismissed = true;
        listener.onADDismissed();
    }
}
