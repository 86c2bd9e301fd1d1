package com.bytedance.sdk.openadsdk.core.nativeexpress;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.core.config.AdMaterial;
import com.bytedance.sdk.openadsdk.core.config.NetConfig;

/** Base of the native fallback views drawn from the ad's own texts and images when the template fails. */
public abstract class BackupView extends FrameLayout {
    public Context context;
    public AdMaterial adMaterial;
    public int viewWidth;
    public int viewHeight;
    public String adTag;
    public NetConfig backupConfig;
    private View.OnClickListener clickListener;

    public BackupView(Context context) {
        super(context);
        this.context = context;
    }

    public abstract void onRenderError(int code, NetConfig config);

    /** Clicks on the view go to the ad's click handling; the express view sets that handler. */
    public void bindClickView(View view, boolean isCreative) {
        if (view != null && getParent() instanceof NativeExpressView) {
            NativeExpressView expressView = (NativeExpressView) getParent();
            view.setOnClickListener(isCreative ? expressView.clickCreativeListener : expressView.clickListener);
            view.setOnTouchListener(isCreative ? expressView.clickCreativeListener : expressView.clickListener);
        }
    }

    public String getTitle() {
        return adMaterial.getAdTitle();
    }

    public String getDescription() {
        return adMaterial.getSubtitle();
    }

    /** The ad's video view; these fallback views draw no video of their own. */
    public View getVideoView() {
        return null;
    }

    /** The skip text is also bound as a click view, which handles the tap. */
    public void onSkipClicked() {
    }

    public void setupMediaContainer(FrameLayout container) {
        if (container != null) {
            container.setClickable(true);
        }
    }

    public void applyBackupConfig(NetConfig config) {
        this.backupConfig = config;
    }
}
