/*
 * Static entry point of the analytics SDK. init runs once: it builds the config store, the id
 * manager, the session, the record store and a runtime. It registers the runtime's jobs, starts it
 * and hooks activity lifecycle tracking. Static fields hold the resulting state, so getters return
 * null or a default before init. Events go to AppRuntime.save and flush to AppRuntime.flush, while
 * observer callbacks fan out through ObserverList to whatever the host registered. toEncryptByte
 * prepares request bodies according to the encrypt-and-compress flag.
 */
package com.bytedance.embedapplog;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import app.device.AbConfigTask;
import app.device.ActivityTracker;
import app.device.ActiveCheckTask;
import app.device.AppConfigStore;
import app.device.AppRuntime;
import app.device.IdManager;
import app.device.IntervalReportTask;
import app.device.PendingRecord;
import app.device.RecordFactory;
import app.device.SendTask;
import app.device.Logger;
import app.device.NetConfig;
import app.device.RegisterJob;
import app.device.SessionManager;
import app.device.SettingsSyncTask;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPOutputStream;
import org.json.JSONObject;

// the SDK's public entry: init builds the config, the device header and the engine with its jobs
public final class AppLog {
    public static final Map<String, String> sCustomNetParams = new HashMap<>();

    /**
     * Assigned by init; null until then, which is why the AB and header getters check for null.
     */
    private static volatile InitConfig sInitConfig;
    private static volatile AppConfigStore sConfig;
    private static volatile IdManager sIdManager;
    private static volatile AppRuntime sRuntime;
    private static volatile IAppParam sAppParam;
    private static volatile IExtraParams sExtraParams;
    /**
     * Read by toEncryptByte; false sends plain UTF-8.
     */
    private static volatile boolean sEncryptAndCompress;
    // share of packs the server took on the last send, in percent
    private static volatile int sSuccRate = 100;
    /**
     * Exists from class load, so observers can be added before init.
     */
    private static final ObserverList sObservers = new ObserverList();

    private AppLog() {
    }

    /**
     * synchronized plus the sRuntime check makes repeat calls no-ops; the context's application
     * context must be an Application, or the cast throws ClassCastException.
     */
    public static synchronized void init(Context context, InitConfig config) {
        if (sRuntime != null) {
            return;
        }
        Application app = (Application) context.getApplicationContext();
        sInitConfig = config;
        sConfig = new AppConfigStore(app, config);
        sIdManager = new IdManager(app, sConfig);
        NetConfig.setUriConfig(0);
        SessionManager session = new SessionManager(sIdManager, sConfig);
        RecordFactory store = new RecordFactory(app);
        AppRuntime runtime = new AppRuntime(session, store);
        // All six jobs are registered before start, in this order.
        runtime.addTask(new RegisterJob(app, sIdManager, session));
        runtime.addTask(new ActiveCheckTask(app, sIdManager));
        runtime.addTask(new SettingsSyncTask(app, sIdManager, sConfig));
        runtime.addTask(new AbConfigTask(app, sIdManager, sConfig));
        runtime.addTask(new IntervalReportTask(app, sIdManager, store));
        runtime.addTask(new SendTask(app, store, sConfig, sIdManager));
        // sRuntime doubles as the "initialized" flag; if any constructor above throws, it stays
        // null and a later init call starts over.
        sRuntime = runtime;
        runtime.start();
        app.registerActivityLifecycleCallbacks(new ActivityTracker(config.getPicker()));
    }

    public static AppRuntime getRuntime() {
        return sRuntime;
    }

    public static IdManager getIdManager() {
        return sIdManager;
    }

    public static InitConfig getInitConfig() {
        return sInitConfig;
    }

    public static IAppParam getIAppParam() {
        return sAppParam;
    }

    public static IExtraParams getExtraParams() {
        return sExtraParams;
    }

    public static IDataObserver getDataObserver() {
        return sObservers;
    }

    public static void addDataObserver(IDataObserver observer) {
        sObservers.add(observer);
    }

    public static boolean getEncryptAndCompress() {
        return sEncryptAndCompress;
    }

    public static void setEncryptAndCompress(boolean on) {
        sEncryptAndCompress = on;
    }

    // the AB config the server last sent
    public static JSONObject getAbConfig() {
        return sConfig != null ? sConfig.getSettingsJson() : null;
    }

    // the AB version in the header
    public static String getAbConfigVersion() {
        return sIdManager != null ? sIdManager.getAbConfigVersion() : null;
    }

    // the AB version the host set or the server last gave
    public static String getAbSDKVersion() {
        return sConfig != null ? sConfig.getAbVersionString() : null;
    }

    /**
     * Before init, returns the caller's default.
     */
    public static <T> T getHeaderValue(String key, T defaultValue) {
        return sIdManager != null ? sIdManager.optValue(key, defaultValue) : defaultValue;
    }

    // a custom event: handed to the engine, which stores it for the next pack
    public static void onEventV3(String event, JSONObject params) {
        // A null or empty event name is dropped silently.
        if (TextUtils.isEmpty(event)) {
            return;
        }
        // Params are turned into a string now, so later changes to the JSONObject do not reach the
        // stored record.
        AppRuntime.save(new PendingRecord(event, false, params != null ? params.toString() : null));
    }

    /**
     * Copies each Bundle entry into JSON; on a JSONException it logs the error and still sends the
     * keys copied so far, and a null Bundle sends null params.
     */
    public static void onEventV3(String event, Bundle params) {
        JSONObject json = null;
        if (params != null) {
            json = new JSONObject();
            try {
                for (String key : params.keySet()) {
                    json.put(key, params.get(key));
                }
            } catch (org.json.JSONException e) {
                Logger.logError(e);
            }
        }
        onEventV3(event, json);
    }

    // packs and sends the stored events now
    public static void flush() {
        AppRuntime.flush();
    }

    public static int getSuccRate() {
        return sSuccRate;
    }

    public static void setSuccRate(int rate) {
        sSuccRate = rate;
    }

    // the body as sent: UTF-8, gzipped when encrypt-and-compress is on (the encryption itself is the vendor's
    // native library, not in the app)
    public static byte[] toEncryptByte(String body) {
        byte[] plain = body.getBytes(StandardCharsets.UTF_8);
        if (!sEncryptAndCompress) {
            return plain;
        }
        // The buffer starts at the plain size.
        ByteArrayOutputStream out = new ByteArrayOutputStream(plain.length);
        try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
            gzip.write(plain);
        } catch (IOException e) {
            Logger.logError(e);
            // Returns null on I/O failure, so callers must handle a null body.
            return null;
        }
        // The try block has closed the gzip stream by this point, which writes its trailer;
        // reading the buffer earlier would give an incomplete stream.
        return com.bytedance.embedapplog.util.TTEncryptUtils.a(out.toByteArray(), out.size());
    }

    // hands each callback on to the observers the host added
    static final class ObserverList implements IDataObserver {
        /**
         * Copy-on-write, so observers can be added while a callback loop runs; each loop iterates
         * a snapshot.
         */
        private final java.util.concurrent.CopyOnWriteArrayList<IDataObserver> list =
                new java.util.concurrent.CopyOnWriteArrayList<>();

        void add(IDataObserver observer) {
            list.add(observer);
        }

        @Override
        public void onIdLoaded(String did, String iid, String ssid) {
            // Observers are called in the order added; an exception from one stops the rest of
            // this callback.
            for (IDataObserver o : list) o.onIdLoaded(did, iid, ssid);
        }

        @Override
        public void onRemoteIdGet(boolean changed, String oldDid, String newDid, String oldIid, String newIid,
                String oldSsid, String newSsid) {
            for (IDataObserver o : list) o.onRemoteIdGet(changed, oldDid, newDid, oldIid, newIid, oldSsid, newSsid);
        }

        @Override
        public void onRemoteConfigGet(boolean changed, JSONObject config) {
            for (IDataObserver o : list) o.onRemoteConfigGet(changed, config);
        }

        @Override
        public void onRemoteAbConfigGet(boolean changed, JSONObject abConfig) {
            for (IDataObserver o : list) o.onRemoteAbConfigGet(changed, abConfig);
        }
    }
}
