/*
 * The constructor starts the lookup on its own named thread at once, and getOaidMap blocks on a
 * one-shot latch for it. The lookup asks the factory for a provider and, when it is supported and
 * returns info, builds a map from the provider's class name, the identifier, the tracking-limited
 * flag, the current time, the elapsed milliseconds and 1. The map is published through a volatile
 * field. The finally step counts the latch down in every case, so waiters never block past their
 * timeout.
 */
package com.bytedance.embedapplog;

import android.content.Context;
import android.os.SystemClock;
import app.device.ClientInfo;
import app.device.IdProviderFactory;
import app.device.InfoProvider;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.json.JSONException;
import org.json.JSONObject;

// looks up the OAID on a thread of its own through the provider the device needs
public class OaidLookup {
    public static String TAG = "OaidHelper";
    private static IOaidObserver observer;
    private final Context context;
    private final CountDownLatch latch = new CountDownLatch(1);
    private volatile Map<String, String> result;

    public OaidLookup(Context context) {
        // Keeps the application context when there is one, so the thread does not hold a
        // shorter-lived context.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        new Thread(this::lookup, TAG).start();
    }

    private void lookup() {
        long start = SystemClock.elapsedRealtime();
        try {
            InfoProvider provider = IdProviderFactory.createIdProvider(context);
            if (provider != null && provider.isSupported(context)) {
                InfoProvider.ProviderInfo info = provider.fetchInfo(context);
                if (info != null) {
                    result = new ClientInfo(provider.getClass().getSimpleName(), info.identifier,
                            info.trackingLimited, System.currentTimeMillis(),
                            SystemClock.elapsedRealtime() - start, 1, null).toMap();
                }
            }
        } catch (Throwable t) {
            app.device.Logger.logError(t);
        } finally {
            // Runs on success, on a missing or unsupported provider and on any Throwable,
            // releasing waiters each time.
            latch.countDown();
        }
    }

    // the OAID map, waiting at most timeoutMs; null when there is none
    public Map<String, String> getOaidMap(long timeoutMs) {
        try {
            // The await result is ignored; after a timeout or an interrupt the current result is
            // returned, null if the lookup has not finished.
            latch.await(timeoutMs, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return result;
    }

    // releases the lookup
    public void release() {
    }

    public static void setObserver(IOaidObserver o) {
        observer = o;
    }

    /**
     * A null value leaves any existing entry for the key unchanged.
     */
    public static void putIfNotNull(Map<String, String> map, String key, String value) {
        if (value != null) {
            map.put(key, value);
        }
    }

    /**
     * A JSONException is logged and the key is skipped.
     */
    public static void putSafely(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            app.device.Logger.logError(e);
        }
    }
}
