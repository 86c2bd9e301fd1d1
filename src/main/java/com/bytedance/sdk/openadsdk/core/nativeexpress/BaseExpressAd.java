package com.bytedance.sdk.openadsdk.core.nativeexpress;

import com.bytedance.sdk.openadsdk.TTDislikeDialogAbstract;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.multipro.settings.ProcessState;

import java.util.concurrent.atomic.AtomicBoolean;

/** Base of the SDK's express ads: whether the ad has been shown; no video unless a subclass has one. */
public abstract class BaseExpressAd implements TTNativeExpressAd {
    protected final AtomicBoolean shown = new AtomicBoolean(false);

    /** An app's own dislike dialog for the ad. */
    public abstract void setDislikeDialog(TTDislikeDialogAbstract dislikeDialog);

    public ProcessState getVideoModel() {
        return null;
    }

    public void setVideoAdListener(TTNativeExpressAd.ExpressVideoAdListener listener) {
    }
}
