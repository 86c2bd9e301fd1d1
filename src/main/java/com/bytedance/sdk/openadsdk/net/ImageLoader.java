/*
 * Hands out one process-wide network client that gives callers the network stack's shared request
 * queue and a new retry policy per call with the chosen timeout.
 */
package com.bytedance.sdk.openadsdk.net;

import android.content.Context;

import app.net.core.Notifier;
import app.net.http.RetryPolicy;

import com.bytedance.sdk.adnet.NetGlobals;

/** The ad SDK's network client: its request queue (the network stack's shared one) and retry policies. */
public class ImageLoader {
    private static volatile ImageLoader instance;
    private final Context context;

    private ImageLoader(Context context) {
        // Keeping the application context means the static singleton does not hold on to an
        // Activity.
        this.context = context.getApplicationContext();
    }

    public static ImageLoader getInstance(Context context) {
        // Double-checked locking on a volatile field: the first caller's context is kept, and
        // contexts passed later are ignored.
        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null) {
                    instance = new ImageLoader(context);
                }
            }
        }
        return instance;
    }

    public Notifier getRequestQueue() {
        return NetGlobals.getRequestQueue(context);
    }

    public RetryPolicy createRetryPolicy(int timeoutMs) {
        return new RetryPolicy().setTimeout(timeoutMs);
    }
}
