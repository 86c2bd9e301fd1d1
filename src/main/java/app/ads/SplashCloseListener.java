/*
 * Ends a splash as a success when a FumiJumpView closes. It reaches the callback through the owner
 * chain and calls onFinish directly, not through notifySplash.
 */
package app.ads;

import pro.dxys.fumiad.view.FumiJumpView;

public class SplashCloseListener implements FumiJumpView.CloseListener {
    public final SplashCloseListenerOwner owner;

    public SplashCloseListener(SplashCloseListenerOwner owner) {
        this.owner = owner;
    }

    @Override
    public void onClose() {
        owner.owner.owner.callback.onFinish(true, "成功");
    }
}
