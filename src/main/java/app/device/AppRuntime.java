package app.device;

import android.os.Handler;
import android.os.HandlerThread;
import com.bytedance.embedapplog.EngineJob;
import java.util.ArrayList;
import java.util.HashMap;

// the SDK's engine: runs each job on a worker thread when it is due, retrying after its intervals
public final class AppRuntime implements Runnable {
    // how often the engine looks for due jobs
    static final long CHECK_MS = 1000L;

    private final ArrayList<EngineJob> tasks = new ArrayList<>();
    // failures in a row per job, for the retry intervals
    private final HashMap<EngineJob, Integer> failures = new HashMap<>();
    private final HashMap<EngineJob, Long> retryAt = new HashMap<>();
    private static volatile AppRuntime sInstance;
    // the record store the session manager's records go to
    private final RecordFactory store;
    private final SessionManager session;
    private Handler handler;

    public AppRuntime(SessionManager session, RecordFactory store) {
        this.session = session;
        this.store = store;
    }

    // the running engine's session manager
    public static SessionManager getSession() {
        AppRuntime runtime = sInstance;
        return runtime != null ? runtime.session : null;
    }


    public void addTask(EngineJob task) {
        tasks.add(task);
    }

    public void start() {
        HandlerThread thread = new HandlerThread("applog-engine");
        thread.start();
        handler = new Handler(thread.getLooper());
        handler.post(this);
        sInstance = this;
    }

    // hands an event to the running engine
    public static void save(BaseEvent event) {
        AppRuntime runtime = sInstance;
        if (runtime != null) {
            runtime.handler.post(() -> runtime.receive(event));
        }
    }

    void receive(BaseEvent event) {
        ArrayList<BaseEvent> list = new ArrayList<>();
        try {
            session.processEvent(event, list);
        } catch (RuntimeException e) {
            // a hidden-string site on the way; the engine keeps running
            Logger.logError(e);
        }
        store.save(list);
    }

    // packs and sends now, after the events handed in so far
    public static void flush() {
        AppRuntime runtime = sInstance;
        if (runtime != null) {
            runtime.handler.post(() -> {
                for (EngineJob task : runtime.tasks) {
                    if (task instanceof IntervalReportTask || task instanceof SendTask) {
                        try {
                            task.doWork();
                        } catch (Exception e) {
                            // hidden-string sites on the way (table names, request method) end here
                            Logger.logError(e);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void run() {
        runDueTasks(System.currentTimeMillis());
        handler.postDelayed(this, CHECK_MS);
    }

    void runDueTasks(long now) {
        for (EngineJob task : tasks) {
            Long retry = retryAt.get(task);
            long due;
            try {
                due = task.nextDueTime();
            } catch (RuntimeException e) {
                // a hidden-string site on the way (prefs keys); the engine keeps running
                Logger.logError(e);
                continue;
            }
            if (due > now || (retry != null && retry > now)) {
                continue;
            }
            boolean ok = false;
            try {
                ok = task.doWork();
            } catch (Exception e) {
                // hidden-string sites on the way (prefs keys, request method) end here
                Logger.logError(e);
            }
            if (ok) {
                failures.remove(task);
                retryAt.remove(task);
            } else {
                int n = failures.containsKey(task) ? failures.get(task) : 0;
                long[] intervals = task.retryIntervals();
                // with no intervals given, try again on the next check
                long wait = intervals != null && intervals.length > 0
                        ? intervals[Math.min(n, intervals.length - 1)] : CHECK_MS;
                failures.put(task, n + 1);
                retryAt.put(task, now + wait);
            }
        }
    }
}
