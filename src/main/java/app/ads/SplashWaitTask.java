/*
 * Timer task that, after a click-triggered dismissal, polls whether the GDT splash's skip control
 * window is visible again.
 */
package app.ads;

import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

public class SplashWaitTask extends TimerTask {
    public final GdtSplashListener owner;
    public final Timer timer;

    public SplashWaitTask(GdtSplashListener owner, Timer timer) {
        this.owner = owner;
        this.timer = timer;
    }

    @Override
    public void run() {
        // finish only once the splash is visible again after the click
        if (owner.jumpParent.getWindowVisibility() == View.VISIBLE) {
            // Cancelling the timer stops further polls. The result is posted to the main handler
            // because a TimerTask runs on the timer's own thread.
            this.timer.cancel();
            AdHelper.mainHandler.post(new SplashSuccessRunnable(this));
        }
    }
}
