package com.bytedance.embedapplog;

import android.content.Context;
import org.json.JSONException;

// a job of the engine: run when due, retried after the intervals of retryIntervals()
public abstract class EngineJob {
    protected final Context context;

    public EngineJob(Context context) {
        this.context = context;
    }

    // needs the network
    public abstract boolean needsNetwork();

    // next due time, ms epoch
    public abstract long nextDueTime();

    // retry intervals after a failure
    public abstract long[] retryIntervals();

    // does the work; true on success
    public abstract boolean doWork() throws JSONException;

    // name for the log
    public abstract String getName();
}
