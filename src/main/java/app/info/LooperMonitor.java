/*
 * Hooks the main thread's Looper logging so that the start and end of every dispatched message can
 * be observed, and runs delayed tasks timed from each message start. install swaps in
 * dispatchPrinter as the main looper's message printer and chains whichever printer was there
 * before. Each logged line is matched by prefix to onMessageStart or onMessageEnd on the main
 * thread. Those methods notify the registered printers and post ON_EVENT_START or ON_EVENT_END to
 * a handler on a worker thread. handleMessage then walks delayedTasks in key order, scheduling
 * code 2 messages at lastPrintTime plus each key.
 */
package app.info;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Printer;
import android.util.SparseArray;

import app.crash.Logger;

import java.lang.reflect.Field;
import java.util.LinkedList;
import java.util.List;

/**
 * Allows to add extra printers to the current running looper.
 */
public class LooperMonitor implements Handler.Callback {

    // Handler message codes
    private static final int ON_EVENT_START = 0;
    private static final int ON_EVENT_END = 1;

    /**
     * Uptime in ms of the latest message start; every delayed task is timed from it.
     */
    private long lastPrintTime;
    private long lastNotifyTime;
    private Handler handler;
    private boolean started;

    /**
     * Position in delayedTasks of the next key to run during the current message; reset on each
     * start.
     */
    private int index = 0;
    /**
     * Keyed by delay in ms. SparseArray keeps keys ascending, so key 0 comes first and
     * Integer.MAX_VALUE, if present, comes last. Entries are only ever added, so every posted task
     * runs again on each main-thread message.
     */
    private final SparseArray<List<Runnable>> delayedTasks = new SparseArray<>();
    /**
     * Receives message-start lines, while extraPrinters receives message-end lines.
     */
    private final List<Printer> printers = new LinkedList<>();
    private final List<Printer> extraPrinters = new LinkedList<>();
    private boolean initialized = false;

    /**
     * Printer installed on the main looper before install ran; every logged line is forwarded to
     * it.
     */
    private static Printer originalPrinter;
    private static LooperMonitor instance;


    /**
     * Gets shared LooperMonitor instance.
     *
     * @return LooperMonitor
     */
    public static LooperMonitor getInstance() {
        if (instance == null) {
            synchronized (LooperMonitor.class) {
                if (instance == null) {
                    instance = new LooperMonitor();
                }
            }
        }
        return instance;
    }

    /**
     * The handler's looper belongs to the worker thread, so handleMessage and every task run
     * happen off the main thread.
     */
    private LooperMonitor() {
        HandlerThread thread = WorkerThreads.getHandlerThread();
        this.handler = new Handler(thread.getLooper(), this);
        install();
    }

    public void install() {
        // Guards against wrapping the looper twice.
        if(initialized) return;
        initialized = true;

        originalPrinter = findMainLooperPrinter();
        // If dispatchPrinter is already installed, keeping it as the original would forward each
        // line back into itself without end.
        if (originalPrinter == getDispatchPrinter()) {
            originalPrinter = null;
        }
        Looper.getMainLooper().setMessageLogging(getDispatchPrinter());
    }

    /**
     * Runs on the main thread for every line the looper logs.
     */
    private static final Printer dispatchPrinter = new Printer() {

        @Override
        public void println(String x) {

            if (x == null) return;

            if (x.startsWith(decodeDispatchString("").intern())) {
                LooperMonitor.getInstance().onMessageStart(x);
            } else if (x.startsWith(decodeDispatchString("").intern())) {
                LooperMonitor.getInstance().onMessageEnd(x);
            }

            if (getOriginalPrinter() != null && getOriginalPrinter() != getDispatchPrinter()) {
                getOriginalPrinter().println(x);
            }
        }
    };

    public static Printer getOriginalPrinter() {
        return originalPrinter;
    }

    public static Printer getDispatchPrinter() {
        return dispatchPrinter;
    }

    /**
     * Reads the main Looper's printer field by reflection. On failure it logs and returns null, so
     * no original printer is chained.
     */
    private Printer findMainLooperPrinter() {
        try {
            Class<?> clz = Class.forName(decodeMonitorString("").intern());
            Field field = clz.getDeclaredField(decodeMonitorString("").intern());
            field.setAccessible(true);
            return (Printer) field.get(Looper.getMainLooper());
        } catch (Exception e) {
            Logger.logWarning(e);
        }
        return null;
    }

    public void post(long delay, Runnable task) {
        postRepeated(delay, task, 1, 0);
    }

    /**
     * Registers task once per repetition, at delay, then delay + interval, and so on. Example:
     * delay 100, repeated 3, interval 50 registers it under keys 100, 150 and 200. A negative
     * delay, or repeated of 0 or less, registers nothing, and delay is truncated to int for the
     * key.
     */
    public void postRepeated(long delay, Runnable task, int repeated, long interval) {
        if (delay < 0) return;
        for (int i = 0; i < repeated; i++) {
            List<Runnable> tasks = delayedTasks.get((int) delay);
            if (tasks == null) {
                // Double-checked creation, so two threads posting the same new delay share one
                // list.
                synchronized (delayedTasks) {
                    tasks = delayedTasks.get((int) delay);
                    if (tasks == null) {
                        tasks = new LinkedList<>();
                        delayedTasks.put((int) delay, tasks);
                    }
                }
            }
            tasks.add(task);
            delay += interval;
        }
    }

    /**
     * An exception from one task skips the rest of that list; it is logged instead of reaching the
     * handler.
     */
    private static void runTasks(List<? extends Runnable> tasks) {
        if (tasks == null || tasks.isEmpty()) return;
        try {
            for (Runnable task: tasks) {
                task.run();
            }
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    private synchronized void dispatchPrinters(List<? extends Printer> printers, String s) {
        if (printers == null || printers.isEmpty()) {
            return;
        }
        try {
            for (Printer v: printers) {
                v.println(s);
            }
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    public void addExtraPrinter(Printer printer) {
        this.extraPrinters.add(printer);
    }

    public synchronized void addPrinter(Printer printer) {
        this.printers.add(printer);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // A newer message start is already queued, so this stale event is dropped instead of
        // running tasks for a message that has moved on.
        if (this.handler.hasMessages(ON_EVENT_START)) {
            return true;
        }

        switch (msg.what) {
            case ON_EVENT_START: {
                this.index = 0;
                // Tasks with delay 0 run as soon as the message starts, and the index then moves
                // past that key.
                if (this.delayedTasks.size() != 0 && this.delayedTasks.keyAt(0) == 0) {
                    runTasks(this.delayedTasks.valueAt(0));
                    this.index++;
                }
                break;
            }
            case ON_EVENT_END: {
                // Code 2 messages are timed delayed-task steps. They are cancelled so nothing
                // scheduled for this message fires after it ends.
                this.handler.removeMessages(2);
                // Tasks posted with Integer.MAX_VALUE run when the message ends
                if (this.delayedTasks.size() != 0 && this.delayedTasks.keyAt(this.delayedTasks.size() - 1) == Integer.MAX_VALUE) {
                    runTasks(this.delayedTasks.get(Integer.MAX_VALUE));
                }
                return true;
            }
            // Runs the tasks for the current key, then falls through to schedule the next one.
            case 2: {
                runTasks(this.delayedTasks.valueAt(this.index));
                this.index++;
            }
        }
        if (this.index >= this.delayedTasks.size()) {
            return true;
        }
        // Example with keys 0, 50 and Integer.MAX_VALUE: start runs key 0 and schedules code 2 at
        // lastPrintTime + 50. That step runs key 50, leaving index on MAX_VALUE, which is not
        // scheduled and instead runs on end.
        int currentInMillis = this.delayedTasks.keyAt(this.index);
        if (currentInMillis != Integer.MAX_VALUE) {
            this.handler.sendEmptyMessageAtTime(2, this.lastPrintTime + currentInMillis);
        }
        return true;
    }

    public void onMessageStart(String msg) {
        // Flag 32 is set in SamplingFlags only on the first message seen.
        if (!this.started) {
            SamplingFlags.addFlags(32L);
            this.started = true;
        }
        // Recorded before ON_EVENT_START is posted, because handleMessage times delayed tasks from
        // it.
        this.lastPrintTime = SystemClock.uptimeMillis();
        try {
            this.dispatchPrinters(this.printers, msg);
            this.handler.sendEmptyMessage(ON_EVENT_START);
        } catch (Exception e) {
            Logger.logError(e);
        }
    }


    public void onMessageEnd(String msg) {
        lastNotifyTime = SystemClock.uptimeMillis();
        try {
            // Pending delayed steps are removed here on the main thread as well as in
            // handleMessage.
            this.handler.removeMessages(2);
            this.dispatchPrinters(this.extraPrinters, msg);
            this.handler.sendEmptyMessage(ON_EVENT_END);
        } catch (Exception e) {
            Logger.logWarning(e);
        }
    }

    /**
     * Decodes each character with a fixed XOR key at indexes 0 to 2 modulo 4 and a bitwise
     * complement at index 3.
     */
    private static String decodeDispatchString(String s) {
        StringBuilder sb = new StringBuilder();
        char[] chars = s.toCharArray();
        int c;
        int k;

        for (int i = 0; i < chars.length; i++) {
            c = chars[i];
            switch (i % 4) {
                case 0:
                    k = 0x000407c7;
                    sb.append((char) (c ^ k));
                    break;
                case 1:
                    k = 0x5863a5e3;
                    sb.append((char) (c ^ k));
                    break;
                case 2:
                    k = 0x524c4e3c;
                    sb.append((char) (c ^ k));
                    break;
                default:
                    sb.append((char) ~c);
                    break;
            }
        }

        return sb.toString();
    }

    private static String decodeMonitorString(String s) {
        StringBuilder sb = new StringBuilder();
        char[] chars = s.toCharArray();
        int c;
        int k;

        for (int i = 0; i < chars.length; i++) {
            c = chars[i];
            switch (i % 4) {
                case 0:
                    k = 0x0005738d;
                    sb.append((char) (c ^ k));
                    break;
                case 1:
                    k = 0x5a0bc838;
                    sb.append((char) (c ^ k));
                    break;
                case 2:
                    k = 0xa2308a9b;
                    sb.append((char) (c ^ k));
                    break;
                default:
                    sb.append((char) ~c);
                    break;
            }
        }

        return sb.toString();
    }
}
