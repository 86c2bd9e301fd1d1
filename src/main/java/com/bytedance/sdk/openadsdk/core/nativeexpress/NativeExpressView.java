package com.bytedance.sdk.openadsdk.core.nativeexpress;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTDislikeDialogAbstract;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.core.config.AdMaterial;
import com.bytedance.sdk.openadsdk.core.config.NetConfig;
import com.bytedance.sdk.openadsdk.core.dynamic.render.DynamicRenderer;
import com.bytedance.sdk.openadsdk.dislike.ExpressDislikeDialog;

import org.json.JSONObject;

/**
 * An express ad's view: renders the ad's template into itself (DynamicRenderer); when that fails, asks the backup
 * listener for a native fallback; tells the ad's listener the outcome; routes clicks to the click handlers.
 */
public class NativeExpressView extends FrameLayout implements RenderListener {
    protected final AdMaterial adMaterial;
    protected final AdSlot adSlot;
    protected final String tag;
    protected TTNativeExpressAd.ExpressAdInteractionListener interactionListener;
    protected TTNativeExpressAd.ExpressVideoAdListener videoAdListener;
    private BackupListener backupListener;
    ExpressClickListener clickListener;
    NativeExpressAdView clickCreativeListener;
    private ExpressDislikeDialog dislike;
    private TTDislikeDialogAbstract outerDislike;
    private DynamicRenderer renderer;
    private boolean templateRendered;
    private boolean shown;

    public NativeExpressView(Context context, AdMaterial adMaterial, AdSlot adSlot, String tag) {
        super(context);
        this.adMaterial = adMaterial;
        this.adSlot = adSlot;
        this.tag = tag;
    }

    public void render() {
        renderer = new DynamicRenderer(getContext());
        renderer.setMaterial(adMaterial).setCodeId(adSlot == null ? null : adSlot.getCodeId())
                .setExtraJson(new JSONObject()).setRenderListener(this);
        renderer.render();
    }

    @Override
    public void onRenderSuccess(View view, float width, float height) {
        templateRendered = true;
        addView(renderer.getRootView(), 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (interactionListener != null) {
            interactionListener.onRenderSuccess(this, getExpectExpressWidth(), getExpectExpressHeight());
        }
    }

    @Override
    public void onRenderFail(int code) {
        if (backupListener != null && backupListener.onBackup(this, code)) {
            if (interactionListener != null) {
                interactionListener.onRenderSuccess(this, getExpectExpressWidth(), getExpectExpressHeight());
            }
            return;
        }
        onRenderError(code, null);
    }

    /** The fallback failed too. */
    public void onRenderError(int code, NetConfig config) {
        if (interactionListener != null) {
            interactionListener.onRenderFail(this, "render fail", code);
        }
    }

    /** Clears the template's views before the fallback goes in. */
    public void prepareBackup() {
        if (renderer != null) {
            removeView(renderer.getRootView());
        }
    }

    /** The view takes the size (dp) the ad slot accepts, where the slot names one. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        if (getExpectExpressWidth() > 0) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec((int) (getExpectExpressWidth() * density), MeasureSpec.EXACTLY);
        }
        if (getExpectExpressHeight() > 0) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (getExpectExpressHeight() * density), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public int getExpectExpressWidth() {
        return adSlot == null ? 0 : (int) adSlot.getExpressViewAcceptedWidth();
    }

    public int getExpectExpressHeight() {
        return adSlot == null ? 0 : (int) adSlot.getExpressViewAcceptedHeight();
    }

    /** Whether the show is of the template (true) or of the fallback. */
    public boolean getShowReportFlag() {
        return templateRendered;
    }

    public void onAdShown() {
        shown = true;
    }

    /** What follows the first show; a plain express view has nothing more to start. */
    public void afterAdShown() {
    }

    public boolean isShownOnce() {
        return shown;
    }

    public void setExpressInteractionListener(TTNativeExpressAd.ExpressAdInteractionListener listener) {
        this.interactionListener = listener;
    }

    public void setBackupListener(BackupListener listener) {
        this.backupListener = listener;
    }

    public void setDislike(ExpressDislikeDialog dislike) {
        this.dislike = dislike;
    }

    public void setOuterDislike(TTDislikeDialogAbstract dislike) {
        this.outerDislike = dislike;
    }

    /** Taps on the ad's body. */
    public void setClickListener(ExpressClickListener listener) {
        this.clickListener = listener;
        setOnTouchListener(listener);
    }

    /** Taps on the ad's creative (the whole view answers them): the ad's listener hears of the click, then the handler acts. */
    public void setClickCreativeListener(NativeExpressAdView listener) {
        this.clickCreativeListener = listener;
        setOnClickListener(v -> {
            if (interactionListener != null) {
                interactionListener.onAdClicked(this, adMaterial.getSlotType());
            }
            listener.onClick(v);
        });
        setOnTouchListener(listener);
    }

    public void setVideoAdListener(TTNativeExpressAd.ExpressVideoAdListener listener) {
        this.videoAdListener = listener;
    }

    public void destroy() {
        removeAllViews();
        interactionListener = null;
    }
}
