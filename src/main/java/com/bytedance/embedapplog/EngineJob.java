package com.bytedance.embedapplog;

import android.content.Context;
import org.json.JSONException;

// a job of the engine: run when due, retried after the intervals of c()
public abstract class EngineJob {
    protected final Context a;

    public EngineJob(Context context) {
        a = context;
    }

    // needs the network
    public abstract boolean a();

    // next due time, ms epoch
    public abstract long b();

    // retry intervals after a failure
    public abstract long[] c();

    // does the work; true on success
    public abstract boolean d() throws JSONException;

    // name for the log
    public abstract String e();
}
