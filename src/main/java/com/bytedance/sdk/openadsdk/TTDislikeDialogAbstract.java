package com.bytedance.sdk.openadsdk;

import android.app.Dialog;
import android.content.Context;

import com.bytedance.sdk.openadsdk.core.config.AdMaterial;

/** An app's own "not interested" dialog for an ad; the SDK hands it the ad. */
public abstract class TTDislikeDialogAbstract extends Dialog {
    protected AdMaterial materialMeta;

    public TTDislikeDialogAbstract(Context context) {
        super(context);
    }

    public void setMaterialMeta(AdMaterial materialMeta) {
        this.materialMeta = materialMeta;
    }
}
