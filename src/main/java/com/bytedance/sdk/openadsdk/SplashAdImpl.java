/*
 * Builds a splash view from one ad JSON and drives its lifecycle on the UI thread. Attaching the
 * view to a window triggers shown once, which reports the show and starts a one-second countdown
 * on the skip label. The countdown running out, or a skip tap, ends the splash through finish,
 * which notifies the listener at most once. Taps elsewhere on the view report a click.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.json.JSONObject;

/** A splash ad from the server: a view with the ad's title and a skip button counting down. */
class SplashAdImpl implements TTSplashAd {
    private final JSONObject ad;
    private final FrameLayout view;
    private final TextView skip;
    private AdInteractionListener listener;
    /**
     * Seconds still to count; starts at the ad's "duration", or 5 when absent.
     */
    private int secondsLeft;
    /**
     * Set once the splash ends; stops both the countdown and any later skip or time-over callback.
     */
    private boolean done;
    /**
     * Guards against a second show when the view is detached and attached again.
     */
    private boolean started;

    SplashAdImpl(Context context, JSONObject ad) {
        this.ad = ad;
        secondsLeft = ad.optInt("duration", 5);
        view = new FrameLayout(context) {
            @Override
            protected void onAttachedToWindow() {
                super.onAttachedToWindow();
                // Posting defers the show until after the attach pass, on the view's UI thread.
                post(SplashAdImpl.this::shown);
            }
        };
        // Color.parseColor throws IllegalArgumentException for a malformed "color", which
        // propagates out of the constructor.
        view.setBackgroundColor(Color.parseColor(ad.optString("color", "#336699")));
        TextView title = new TextView(context);
        title.setText(ad.optString("title"));
        title.setTextColor(Color.WHITE);
        title.setTextSize(24);
        view.addView(title, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
        skip = new TextView(context);
        skip.setTextColor(Color.WHITE);
        // Half-transparent black behind the countdown label.
        skip.setBackgroundColor(0x80000000);
        skip.setPadding(24, 12, 24, 12);
        view.addView(skip, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
        view.setOnClickListener(v -> {
            AdEventLog.report(context, AdEventLog.TAG_SPLASH, AdEventLog.CLICK, ad);
            // The interaction type is 0 when the ad has no "interaction_type".
            if (listener != null) listener.onAdClicked(v, ad.optInt("interaction_type"));
        });
        // Tapping skip ends the splash as skipped. The label consumes its own click, so no click
        // event is reported for it.
        skip.setOnClickListener(v -> finish(true));
    }

    @Override
    public View getSplashView() {
        return view;
    }

    @Override
    public void setSplashInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    private void shown() {
        if (started) return;
        started = true;
        AdEventLog.report(view.getContext(), AdEventLog.TAG_SPLASH, AdEventLog.SHOW, ad);
        if (listener != null) listener.onAdShow(view, ad.optInt("interaction_type"));
        tick();
    }

    private void tick() {
        if (done) return;
        // With duration 3 the label shows 3, 2, 1 one second apart, and the fourth tick finds 0
        // and ends the splash as timed out. A duration of 0 or less ends it on the first tick.
        if (secondsLeft <= 0) {
            finish(false);
            return;
        }
        skip.setText("跳过 " + secondsLeft);
        secondsLeft--;
        // The next tick is posted on the view; once done is set, it returns at once.
        view.postDelayed(this::tick, 1000);
    }

    private void finish(boolean skipped) {
        if (done) return;
        done = true;
        // done is already set here, so even without a listener, later ticks and skips do nothing.
        if (listener == null) return;
        if (skipped) listener.onAdSkip();
        else listener.onAdTimeOver();
    }
}
