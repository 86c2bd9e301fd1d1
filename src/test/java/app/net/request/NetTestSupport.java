/*
 * Drives Robolectric's main looper, where responses are delivered, so tests can wait for results
 * posted from worker threads. await polls a condition with a deadline, and settle gives late
 * deliveries a fixed window before running the looper once.
 */
package app.net.request;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Runs the main looper (where responses are delivered) until a condition holds. */
public final class NetTestSupport {
    private NetTestSupport() {
    }

    /**
     * Idles the looper, checks the condition, then sleeps 10 ms, for up to 10 s of wall time.
     * Returns true as soon as the condition holds after an idle, and false on timeout, so callers
     * must assert on the result.
     */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }

    /** Lets late deliveries arrive. */
    public static void settle() throws InterruptedException {
        // The sleep comes first so that deliveries posted during these 300 ms are already queued
        // when the single idle runs them.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
