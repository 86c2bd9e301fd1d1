/*
 * Body click handler for an express view. On top of BaseClickHandler it only adds setters: one
 * registers the express view as both the click view and the touch view, one keeps a close view,
 * and one passes a download controller on as the download listener.
 */
package com.bytedance.sdk.openadsdk.core.nativeexpress;

import android.content.Context;
import android.view.View;

import com.bytedance.sdk.openadsdk.core.click.BaseClickHandler;
import com.bytedance.sdk.openadsdk.core.config.AdMaterial;
import com.bytedance.sdk.openadsdk.downloadnew.core.DownloadController;

/** Click handler of an express view's body: the click goes to the ad's landing (BaseClickHandler). */
public class ExpressClickListener extends BaseClickHandler {
    private View closeView;

    public ExpressClickListener(Context context, AdMaterial material, String tag, int adType) {
        super(context, material, tag, adType);
    }

    /**
     * One view is registered for both roles, so clicks and touches on the express view reach the
     * same handler.
     */
    public void setExpressView(NativeExpressView view) {
        setClickView(view);
        setTouchView(view);
    }

    public void setCloseView(View view) {
        this.closeView = view;
    }

    public void setDownloadController(DownloadController controller) {
        setDownloadListener(controller);
    }
}
