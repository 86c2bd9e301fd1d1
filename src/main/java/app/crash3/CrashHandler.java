/*
 * Installs a process-wide uncaught-exception handler as the JVM default, remembers each handler it
 * displaces, and keeps reclaiming the default slot from a background thread. On a crash it
 * throttles repeats, lets a registered ExceptionHandler veto further reporting, informs the
 * registered CrashListeners, then consults the CrashCallback. An accepted crash is finally passed
 * on to the displaced handlers, so their behaviour, including normal termination, still happens.
 * The displaced handlers and the throttle timestamp are instance state touched by both the
 * watchdog thread and crashing threads.
 */
package app.crash3;

import android.os.SystemClock;
import android.util.Log;

import app.crash.CrashContext;
import app.crash.CrashListener;
import app.crash.ErrorType;
import app.crash.ExceptionHandler;
import app.crash.Logger;
import app.crash.ThrowableConverter;

import java.util.HashSet;
import java.util.List;
import java.util.Random;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * First displaced handler, called last by forwardToHandlers; filled by whichever install finds
     * it still null.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;
    private static CrashHandler instance;
    private CrashCallback callback;
    /**
     * Handlers displaced by later reinstalls; being a set, a handler that repeatedly retakes the
     * slot is recorded once.
     */
    private HashSet<Thread.UncaughtExceptionHandler> handlers = new HashSet<>();

    /**
     * Installing before the watchdog starts puts the first displaced handler in defaultHandler
     * rather than in handlers.
     */
    private CrashHandler() {
        installHandler();
        startWatchdog();
    }

    public static CrashHandler getInstance() {
        // The first call has side effects: it installs the handler and starts the watchdog thread.
        if (instance == null) instance = new CrashHandler();
        return instance;
    }

    public static void reinstallHandler(CrashHandler instance) {
        instance.installHandler();
    }

    /**
     * Returns false only when a registered ExceptionHandler returns false; no handler, or one that
     * throws, yields true so reporting goes on.
     */
    private boolean checkCustomHandler(Thread t, Throwable e) {
        boolean handleSysDe = true;
        ExceptionHandler exceptionHandler = CrashContext.getRegistry().getExceptionHandler();
        if (exceptionHandler != null) {
            try {
                if (!exceptionHandler.handleException(e, t)) {
                    handleSysDe = false;
                }
            } catch (Throwable ignored) {
            }
        }
        return handleSysDe;
    }

    private void startWatchdog() {
        try {
            // Re-installs this handler at random intervals in case another one replaced it.
            new Thread() {

                @Override
                public void run() {
                    super.run();
                    try {
                        Random random = new Random();
                        while (true) {
                            // Waits a pseudo-random delay below 5000 ms between reinstalls, from
                            // the absolute value of a random long modulo 5000.
                            SystemClock.sleep(Math.abs(random.nextLong()) % 5000L);
                            reinstallHandler(CrashHandler.this);
                        }
                    } catch (Throwable ignored) {
                    }
                }

                private static String keep(String src) {
                    StringBuilder builder2 = new StringBuilder();
                    char[] cs = src.toCharArray();
                    int i = 0;
                    while (true) {
                        if (i >= cs.length) break;
                        int flag = i % 4;
                        switch (flag) {
                            case 0:
                                builder2.append((char) (cs[i] ^ 0x55865));
                                break;
                            case 1:
                                builder2.append((char) (cs[i] ^ 0x5a089cae));
                                break;
                            case 2:
                                builder2.append((char) (cs[i] ^ 0x9eb9b529));
                                break;
                            default:
                                builder2.append((char) ~cs[i]);
                                break;
                        }
                        i++;
                    }
                    return builder2.toString();
                }
            }.start();
        } catch (Throwable ignored) {
        }
    }

    /**
     * One listener's failure is logged as a warning and doesn't stop the remaining listeners.
     */
    private void notifyReporters(Thread t, Throwable e) {
        List<CrashListener> crashListeners = CrashContext.getRegistry().getHandlers();
        ErrorType type = ErrorType.JAVA_CRASH;
        for (CrashListener listener : crashListeners) {
            try {
                listener.onCrashReport(type, ThrowableConverter.convert(e), t);
            } catch (Throwable throwable) {
                Logger.logWarning(throwable);
            }
        }
    }

    /**
     * Does nothing when this is already the default; otherwise takes the slot and stores the
     * previous handler, which may be null, in defaultHandler if that is still null, else in
     * handlers.
     */
    private void installHandler() {
        Thread.UncaughtExceptionHandler currentHandler = Thread.getDefaultUncaughtExceptionHandler();
        if (currentHandler != this) {
            Thread.setDefaultUncaughtExceptionHandler(this);
            if (defaultHandler == null) {
                defaultHandler = currentHandler;
            } else {
                handlers.add(currentHandler);
            }
        }
    }

    /**
     * Later-displaced handlers run first, each isolated by its own catch, then the original
     * default; a failure there is swallowed.
     */
    private void forwardToHandlers(Thread t, Throwable e) {
        try {
            for (Thread.UncaughtExceptionHandler handler : handlers) {
                try {
                    handler.uncaughtException(t, e);
                } catch (Throwable ignored) {
                }
            }
            defaultHandler.uncaughtException(t, e);
        } catch (Throwable ignored) {
        }
    }

    public void setCallback(CrashCallback callback) {
        this.callback = callback;
    }

    /**
     * Uptime in ms of the last accepted crash; -1 means none yet.
     */
    private long lastCrashTime = -1;

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // Uptime drives the throttle because it isn't moved by wall-clock changes; e.g. a crash at
        // 10000 ms then one at 25000 ms gives 15000 < 20000, so the second returns before the try
        // and isn't forwarded either.
        long uptime = SystemClock.uptimeMillis();
        // Crashes within 20 seconds of the previous one are dropped.
        if (lastCrashTime != -1 && uptime - lastCrashTime < 20 * 1000) return;
        long currentTime = System.currentTimeMillis();
        try {
            // Stamped before reporting, so an exception raised while reporting falls inside the
            // 20-second window.
            lastCrashTime = SystemClock.uptimeMillis();
            // A veto returns early, yet the finally still forwards to the displaced handlers.
            boolean handleSysDefault = checkCustomHandler(t, e);
            if (!handleSysDefault) return;
            ErrorType type = ErrorType.JAVA_CRASH;
            notifyReporters(t, e);
            if (!handleSysDefault) return;
            if (callback == null) return;
            if (!callback.shouldCapture(e)) return;
            callback.onCrash(currentTime, t, e);
            Log.i(keep("").intern(), keep("").intern() + e);
        } catch (Throwable throwable) {
            Logger.logError(throwable);
        } finally {
            // Runs after early returns and caught errors alike, so displaced handlers see every
            // crash that passed the throttle.
            forwardToHandlers(t, e);
        }
    }

    /**
     * Same per-position transform: XOR with one of three constants for indices 0–2 mod 4, bitwise
     * NOT for index 3 mod 4.
     */
    private static String keep(String src) {
        StringBuilder builder2 = new StringBuilder();
        char[] cs = src.toCharArray();
        int i = 0;
        while (true) {
            if (i >= cs.length) break;
            int flag = i % 4;
            switch (flag) {
                case 0:
                    builder2.append((char) (cs[i] ^ 0x4833f));
                    break;
                case 1:
                    builder2.append((char) (cs[i] ^ 0x588e7768));
                    break;
                case 2:
                    builder2.append((char) (cs[i] ^ 0xeda19921));
                    break;
                default:
                    builder2.append((char) ~cs[i]);
                    break;
            }
            i++;
        }
        return builder2.toString();
    }
}
