package app.looper.monitor;

import android.os.Handler;
import android.os.Looper;

import com.bytedance.tea.crash.anr.AnrMonitor;

/**
 * API 21+: a watchdog thread posts a tick to the main thread; a tick still pending
 * after the timeout is reported as an ANR.
 */
public class AnrHookListener {

    static final int TIMEOUT = 5000;

    private final AnrMonitor monitor;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean ticked;

    public AnrHookListener(AnrMonitor monitor) {
        this.monitor = monitor;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                watch();
            }
        }, "anr-watchdog");
        thread.setDaemon(true);
        thread.start();
    }

    private void watch() {
        try {
            watchLoop();
        } catch (InterruptedException ignored) {
        }
    }

    private void watchLoop() throws InterruptedException {
        while (true) {
            ticked = false;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    ticked = true;
                }
            });
            Thread.sleep(TIMEOUT);
            if (!ticked) {
                monitor.reportAnr(100, null, TIMEOUT);
                // wait for the main thread before watching again
                while (!ticked) {
                    Thread.sleep(1000);
                }
            }
        }
    }
}
