/*
 * Posted to the main handler by SplashWaitTask to end the GDT splash as a success through
 * AdHelper.notifySplash.
 */
package app.ads;

public class SplashSuccessRunnable implements Runnable {
    public final SplashWaitTask owner;

    public SplashSuccessRunnable(SplashWaitTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        AdHelper.notifySplash(owner.owner.owner.callback, true, "成功");
    }
}
