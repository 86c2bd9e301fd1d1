package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;

/**
 * The interstitial from the server, drawn as a plain view in a dialog with a close button.
 * The SDK's own express rendering (core/interaction/ExpressInteractionAd) is not in the build yet.
 */
class InteractionExpressAdImpl implements TTNativeExpressAd {
    private final Context context;
    private final JSONObject ad;
    private final AdSlot slot;
    private AdInteractionListener listener;
    private View adView;

    InteractionExpressAdImpl(Context context, JSONObject ad, AdSlot slot) {
        this.context = context;
        this.ad = ad;
        this.slot = slot;
    }

    @Override
    public void setExpressInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    @Override
    public void render() {
        new Handler(Looper.getMainLooper()).post(() -> {
            TextView view = new TextView(context);
            try {
                view.setBackgroundColor(Color.parseColor(ad.getString("color")));
            } catch (Exception e) {
                listener.onRenderFail(view, "bad ad: " + e.getMessage(), 107);
                return;
            }
            view.setText(ad.optString("title"));
            view.setTextColor(Color.WHITE);
            view.setGravity(Gravity.CENTER);
            view.setOnClickListener(v -> {
                AdEventLog.report(context, AdEventLog.TAG_INTERACTION, AdEventLog.CLICK, ad);
                listener.onAdClicked(v, ad.optInt("interaction_type"));
            });
            adView = view;
            listener.onRenderSuccess(view, slot.getExpressViewAcceptedWidth(), slot.getExpressViewAcceptedHeight());
        });
    }

    @Override
    public void showInteractionExpressAd(Activity activity) {
        if (adView == null) return;
        Dialog dialog = new Dialog(activity);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        float density = activity.getResources().getDisplayMetrics().density;
        root.addView(adView, new LinearLayout.LayoutParams((int) (slot.getExpressViewAcceptedWidth() * density),
                (int) (slot.getExpressViewAcceptedHeight() * density)));
        TextView close = new TextView(activity);
        close.setText("关闭");
        close.setGravity(Gravity.CENTER);
        close.setPadding(0, 24, 0, 24);
        close.setOnClickListener(v -> dialog.dismiss());
        root.addView(close);
        dialog.setContentView(root);
        dialog.setOnShowListener(d -> {
            AdEventLog.report(context, AdEventLog.TAG_INTERACTION, AdEventLog.SHOW, ad);
            listener.onAdShow(adView, ad.optInt("interaction_type"));
        });
        dialog.setOnDismissListener(d -> listener.onAdDismiss());
        dialog.show();
    }
}
