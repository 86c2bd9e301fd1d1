/*
 * Ends a GDT native splash as a success when its FumiJumpView closes, calling onFinish directly
 * rather than through AdHelper.notifySplash.
 */
package app.ads;

import pro.dxys.fumiad.view.FumiJumpView;

public class NativeSplashCloseListener implements FumiJumpView.CloseListener {

    public final GdtNativeSplashListener owner;

    public NativeSplashCloseListener(GdtNativeSplashListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClose() {
        owner.owner.callback.onFinish(true, "成功");
    }
}
