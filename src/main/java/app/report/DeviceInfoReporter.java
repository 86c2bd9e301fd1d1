/*
 * Fetches a JSON configuration from an ordered list of server URLs and hands its nested data
 * object to the NetworkGuard config manager, whose rules transform then applies to outgoing URLs.
 * getInstance creates one shared instance and registers it as the URL codec with NetGlobals. Each
 * transform call off the main thread runs initialize in the main process, or refreshIfStale in
 * other processes. In the main process, maybeRefresh checks elapsed time before startRequest
 * queues runRequest on the thread pool; sendRequest walks the URL list and posts MSG_SUCCESS or
 * MSG_FAILED to a main-looper handler. handleMessage then clears the shared pending and requesting
 * flags.
 */
package app.report;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import app.net.http.HttpResponse;
import app.net.http.RetryPolicy;
import app.net.listener.NetworkGuard;
import app.net.listener.TextCodec;
import app.net.request.JsonRequest;
import app.net.http.HttpLog;
import app.net.util.MainHandler;
import app.net.util.NetworkUtils;
import app.net.util.ParamsBuilder;
import app.net.util.ProcessUtils;
import com.bytedance.sdk.adnet.NetGlobals;
import com.bytedance.sdk.openadsdk.executor.ThreadPool;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class DeviceInfoReporter implements TextCodec, MainHandler.MessageCallback {

    /**
     * Millisecond intervals: one hour for refreshIfStale, and 12 h or 3 h as the minimum gap since
     * the last success that maybeRefresh requires when its caller reports no network or network.
     */
    private final static int DEFAULT_INTERVAL_MS = 3600000;
    private final static int EXTENDED_INTERVAL_MS = 43200000;
    private final static int SHORT_INTERVAL_MS = 10800000;
    /**
     * Per-request timeout of ten seconds, and below it a two-minute minimum gap since the last
     * attempt made with network.
     */
    private final static int REQUEST_TIMEOUT_MS = 10000;
    private final static int RETRY_INTERVAL_MS = 120000;
    /**
     * Message codes posted to handler and dispatched in handleMessage on the main thread.
     */
    private final static int MSG_SUCCESS = 101;
    private final static int MSG_FAILED = 102;

    private final Context context;
    /**
     * Fixed at creation; it selects the refresh path in transform, onNetworkChanged and
     * refreshAsync.
     */
    private final boolean mainProcess;
    /**
     * When true, buildRequestUrl appends one extra integer parameter with value 1.
     */
    private volatile boolean testMode = false;

    private static DeviceInfoReporter instance;
    /**
     * Stays true until maybeRefresh first runs, and while it is true handleMessage calls
     * refreshDefault after each outcome.
     */
    private boolean firstRun = true;

    private DeviceInfoReporter(Context context, boolean mainProcess) {
        this.context = context;
        this.mainProcess = mainProcess;
    }

    /**
     * Synchronizing on the class makes concurrent first calls build one instance, which keeps the
     * application context rather than the caller's.
     */
    public static DeviceInfoReporter getInstance(Context context) {
        synchronized (DeviceInfoReporter.class) {
            if (instance == null) {
                boolean mainProcess = ProcessUtils.isMainProcess(context);
                instance = new DeviceInfoReporter(context.getApplicationContext(), mainProcess);
                NetGlobals.setUrlCodec(instance);
            }
            return instance;
        }
    }

    /**
     * Set once by initialize and volatile because transform and the pool threads read it.
     */
    private volatile boolean started = false;
    /**
     * Bound to the main looper, so handleMessage runs on the main thread whichever worker posted
     * the message.
     */
    public final MainHandler handler = new MainHandler(Looper.getMainLooper(), this);

    @Override
    public String transform(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }

        // On the main thread the URL is only rewritten, so initialize's preference read and cache
        // load never run there.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            try {
                url = NetworkGuard.getInstance().rewriteUrl(url);
            } catch (Throwable ignored) {
            }
            return url;
        }

        // Any Throwable is swallowed, and the URL as it stood before the failing step is returned.
        try {
            if (mainProcess) {
                initialize();
            } else {
                refreshIfStale();
            }
            url = NetworkGuard.getInstance().rewriteUrl(url);
        } catch (Throwable ignored) {
        }

        return url;
    }

    /**
     * Does nothing until getInstance has created the instance; the main process passes true, which
     * selects the 3 h interval in maybeRefresh.
     */
    public static void onNetworkChanged(Context context) {
        DeviceInfoReporter reporter = instance;
        if (reporter != null) {
            if (ProcessUtils.isMainProcess(context)) {
                reporter.refreshAsync(true);
            } else {
                reporter.refreshDefault();
            }
        }
    }

    /**
     * pending spans runRequest to handleMessage, lastRequestTime marks the last success (or the
     * last storage restore in other processes), and lastAttemptTime marks the last start made with
     * network.
     */
    private boolean pending = false;
    private long lastRequestTime = 0;
    private long lastAttemptTime = 0;

    // Fetches only when the refresh interval since the last success and the retry interval since the last attempt have both passed.
    private void maybeRefresh(boolean networkAvailable) {
        // Returns early while a fetch is outstanding, so runs never overlap.
        if (pending) {
            return;
        }
        // Zeroing both times here also discards any value initialize restored, so the first call
        // passes the time checks: now - 0 exceeds every interval.
        if (firstRun) {
            firstRun = false;
            lastAttemptTime = 0;
            lastRequestTime = 0;
        }
        long interval = networkAvailable ? SHORT_INTERVAL_MS : EXTENDED_INTERVAL_MS;
        long now = System.currentTimeMillis();
        // Example: network reported, last success two hours ago; 7200000 <= 10800000, so it
        // returns. Both gaps must be exceeded.
        if (now - lastRequestTime <= interval || now - lastAttemptTime <= RETRY_INTERVAL_MS) {
            return;
        }
        boolean available = NetworkUtils.isNetworkAvailable(context);
        // Before initialize has run, a request starts even without network; runRequest then
        // initializes and posts MSG_FAILED at once.
        if (!started || available) {
            startRequest(available);
        }
    }

    private AtomicBoolean requesting = new AtomicBoolean(false);

    public boolean startRequest(boolean networkAvailable) {
        String status = decode("").intern() + requesting.get();
        HttpLog.debug(decode("").intern(), status);
        // The compare-and-set admits one request at a time; later callers get false until
        // handleMessage or runRequest clears the flag.
        if (!requesting.compareAndSet(false, true)) {
            HttpLog.debug(decode("").intern(), decode("").intern());
            return false;
        }

        // Only attempts made with network are stamped, so a run without network does not hold off
        // the next try for two minutes.
        if (networkAvailable) {
            lastAttemptTime = System.currentTimeMillis();
        }

        // The fetch runs on a pool thread, so the caller never waits on network or storage.
        ThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                runRequest(networkAvailable);
            }

            private static String decode(final String encoded) {
                final StringBuilder sb = new StringBuilder();
                final char[] chars = encoded.toCharArray();
                for (int i = 0; i < chars.length; i++) {
                    switch (i % 4) {
                        case 0:
                            sb.append((char) (chars[i] ^ 0x3cced));
                            break;
                        case 1:
                            sb.append((char) (chars[i] ^ 0x5849b95c));
                            break;
                        case 2:
                            sb.append((char) (chars[i] ^ 0x11749b9b));
                            break;
                        default:
                            sb.append((char) (~chars[i]));
                            break;
                    }
                }
                return sb.toString();
            }
        });
        return true;
    }

    /**
     * Passing false selects the 12 h interval in the main process.
     */
    public void refreshDefault() {
        refreshAsync(false);
    }

    public synchronized void refreshAsync(boolean networkAvailable) {
        // Other processes only queue a storage restore, and only while lastRequestTime is still 0;
        // refreshIfStale stamps it, so later calls here do nothing.
        if (!mainProcess) {
            if (lastRequestTime <= 0) {
                try {
                    ThreadPool.getExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            refreshIfStale();
                        }

                        private static String decode(final String encoded) {
                            final StringBuilder sb = new StringBuilder();
                            final char[] chars = encoded.toCharArray();
                            for (int i = 0; i < chars.length; i++) {
                                switch (i % 4) {
                                    case 0:
                                        sb.append((char) (chars[i] ^ 0x25819));
                                        break;
                                    case 1:
                                        sb.append((char) (chars[i] ^ 0x56a0540a));
                                        break;
                                    case 2:
                                        sb.append((char) (chars[i] ^ 0x456f125e));
                                        break;
                                    default:
                                        sb.append((char) (~chars[i]));
                                        break;
                                }
                            }
                            return sb.toString();
                        }
                    });
                } catch (Throwable ignored) {
                }
            }
        } else {
            // Synchronization keeps maybeRefresh's reads and writes of the time fields from
            // interleaving across callers.
            maybeRefresh(networkAvailable);
        }
    }

    public synchronized void refreshIfStale() {
        long now = System.currentTimeMillis();
        // The time is stamped before restoring, so a restore that throws is still not retried for
        // another hour.
        if (now - lastRequestTime > DEFAULT_INTERVAL_MS) {
            lastRequestTime = System.currentTimeMillis();
            try {
                if (NetworkGuard.getInstance().getConfigManager() != null) {
                    NetworkGuard.getInstance().getConfigManager().restoreFromStorage();
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Runs its body once; synchronized so concurrent first callers cannot both load the cache.
     */
    public synchronized void initialize() {
        if (started) {
            return;
        }
        started = true;
        SharedPreferences prefs = context.getSharedPreferences(decode("").intern(), 0);
        long lastTime = prefs.getLong(decode("").intern(), 0);
        long now = System.currentTimeMillis();
        // A stored time in the future is clamped to now; otherwise now - lastTime would stay
        // negative and block fetches until the clock caught up.
        if (lastTime > now) {
            lastTime = now;
        }
        lastRequestTime = lastTime;
        if (NetworkGuard.getInstance().getConfigManager() != null) {
            NetworkGuard.getInstance().getConfigManager().loadCachedConfig();
        }
    }

    public void runRequest(boolean networkAvailable) {
        HttpLog.debug(decode("").intern(), decode("").intern());
        initialize();
        // Set before any outcome so maybeRefresh skips further runs until handleMessage clears it.
        pending = true;
        if (!networkAvailable) {
            // Without network the attempt fails through the handler, which clears the flags on the
            // main thread.
            handler.sendEmptyMessage(MSG_FAILED);
            return;
        }
        try {
            tryRequest();
        } catch (Exception e) {
            // An exception here means no message will be posted, so both flags are cleared
            // directly.
            pending = false;
            requesting.set(false);
        }
    }

    /**
     * Always returns false and starts the chain at index 0; an empty list fails at once.
     */
    private boolean tryRequest() {
        String[] urls = getServerUrls();
        if (urls != null && urls.length != 0) {
            sendRequest(0);
        } else {
            sendMessage(MSG_FAILED);
        }
        return false;
    }

    /**
     * Never returns null: a missing or empty list becomes an empty array.
     */
    public String[] getServerUrls() {
        String[] urls = NetGlobals.getParams().getConfigUrls();
        if (urls == null || urls.length <= 0) {
            urls = new String[0];
        }
        return urls;
    }

    /**
     * Each failure calls retryRequest with index + 1, so URLs are tried in order. Example: two
     * URLs both failing reach index 2, and 2 <= 2 posts MSG_FAILED. An empty entry ends the chain
     * instead of being skipped.
     */
    private void sendRequest(final int index) {
        String[] urls = getServerUrls();
        if (urls == null || urls.length <= index) {
            sendMessage(MSG_FAILED);
            return;
        }

        String baseUrl = urls[index];
        if (TextUtils.isEmpty(baseUrl)) {
            sendMessage(MSG_FAILED);
            return;
        }

        try {
            String url = buildRequestUrl(baseUrl);
            if (TextUtils.isEmpty(url)) {
                sendMessage(MSG_FAILED);
                return;
            }

            JSONObject params = new JSONObject();
            // Method 0 with an empty JSON body; the listener runs when the request queue delivers
            // a result.
            new JsonRequest(
                    0,
                    url,
                    params,
                    new HttpResponse.ResponseListener<JSONObject>() {
                        @Override
                        public void onResponse(HttpResponse<JSONObject> response) {
                            JSONObject result = response.result;
                            // A missing body moves on to the next URL.
                            if (result == null) {
                                retryRequest(DeviceInfoReporter.this, index + 1);
                                return;
                            }

                            String code = null;
                            // A missing code key leaves code null, which fails the comparison
                            // below and moves on.
                            try {
                                code = result.getString(decode("").intern());
                            } catch (Exception ignored) {
                            }

                            if (!decode("").intern().equals(code)) {
                                retryRequest(DeviceInfoReporter.this, index + 1);
                            } else {
                                try {
                                    // Handling that returns false or throws also moves on to the
                                    // next URL.
                                    if (parseResponse(DeviceInfoReporter.this, result)) {
                                        sendMessageTo(DeviceInfoReporter.this, MSG_SUCCESS);
                                    } else {
                                        retryRequest(DeviceInfoReporter.this, index + 1);
                                    }
                                } catch (Exception e) {
                                    retryRequest(DeviceInfoReporter.this, index + 1);
                                }
                            }
                        }

                        @Override
                        public void onErrorResponse(HttpResponse<JSONObject> response) {
                            retryRequest(DeviceInfoReporter.this, index + 1);
                        }

                        private static String decode(final String encoded) {
                            final StringBuilder sb = new StringBuilder();
                            final char[] chars = encoded.toCharArray();
                            for (int i = 0; i < chars.length; i++) {
                                switch (i % 4) {
                                    case 0:
                                        sb.append((char) (chars[i] ^ 0x4c78e));
                                        break;
                                    case 1:
                                        sb.append((char) (chars[i] ^ 0x59d1985a));
                                        break;
                                    case 2:
                                        sb.append((char) (chars[i] ^ 0x7b056656));
                                        break;
                                    default:
                                        sb.append((char) (~chars[i]));
                                        break;
                                }
                            }
                            return sb.toString();
                        }
                    }
            ).setRetryPolicy(
                    new RetryPolicy().setTimeout(REQUEST_TIMEOUT_MS).setRetryCount(0)
            ).build(NetGlobals.getRequestQueue(context));
        } catch (Throwable e) {
            // Any failure while building or queuing the request ends the chain with MSG_FAILED.
            String log = decode("").intern() + e;
            HttpLog.debug(decode("").intern(), log);
            sendMessage(MSG_FAILED);
        }
    }

    /**
     * Static bridges let the anonymous listener reach the private instance methods.
     */
    public static void retryRequest(DeviceInfoReporter reporter, int index) {
        reporter.sendRequest(index);
    }

    public static boolean parseResponse(DeviceInfoReporter reporter, Object response) throws Exception {
        return reporter.handleResponse(response);
    }

    /**
     * A String is parsed and its code checked here; a JSONObject arrives already checked by
     * sendRequest. Any other type, or an empty string, yields false.
     */
    private boolean handleResponse(final Object response) throws Exception {
        JSONObject json = null;
        if (response instanceof String) {
            String str = (String) response;
            if (TextUtils.isEmpty(str)) {
                return false;
            }
            json = new JSONObject(str);
            String code = json.getString(decode("").intern());
            if (!decode("").intern().equals(code)) {
                return false;
            }
        } else if (response instanceof JSONObject) {
            json = (JSONObject) response;
        }

        if (json == null) {
            return false;
        }

        // getJSONObject throws when the data object is absent, which the listener turns into a
        // move to the next URL.
        final JSONObject data = json.getJSONObject(decode("").intern());
        // Synchronizing on this orders the preference write with the synchronized methods;
        // lastRequestTime itself is updated later in handleMessage.
        synchronized (this) {
            SharedPreferences prefs = context.getSharedPreferences(decode("").intern(), 0);
            SharedPreferences.Editor editor = prefs.edit();
            long now = System.currentTimeMillis();
            editor.putLong(decode("").intern(), now);
            editor.apply();
        }

        if (NetworkGuard.getInstance().getConfigManager() != null) {
            NetworkGuard.getInstance().getConfigManager().updateConfig(data);
        }
        return true;
    }

    /**
     * The base URL is wrapped in a fixed prefix and suffix, then query parameters are appended
     * through ParamsBuilder.
     */
    private String buildRequestUrl(String baseUrl) {
        if (TextUtils.isEmpty(baseUrl)) {
            return null;
        }

        String prefix = decode("").intern();
        String suffix = decode("").intern();
        String fullUrl = prefix + baseUrl + suffix;
        Address address = NetGlobals.getParams().getAddress(context);
        ParamsBuilder builder = new ParamsBuilder(fullUrl);

        // Location parameters are added only when both latitude and longitude exist; the locality
        // is URI-encoded first.
        if (address != null && address.hasLatitude() && address.hasLongitude()) {
            double latitude = address.getLatitude();
            builder.addDouble(decode("").intern(), latitude);
            double longitude = address.getLongitude();
            builder.addDouble(decode("").intern(), longitude);
            String locality = address.getLocality();
            if (!TextUtils.isEmpty(locality)) {
                locality = Uri.encode(locality);
                builder.addString(decode("").intern(), locality);
            }
        }

        if (testMode) {
            builder.addInt(decode("").intern(), 1);
        }

        try {
            // Below API 21 the single CPU_ABI field is used; otherwise the first supported ABI. A
            // failure is printed and the parameter left out.
            String abi = Build.VERSION.SDK_INT < 21 ? Build.CPU_ABI : Build.SUPPORTED_ABIS[0];
            builder.addString(decode("").intern(), abi);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // App id, device id, install id, version code and region are appended unconditionally,
        // whatever their values.
        int mode = NetGlobals.getParams().getAppId();
        builder.addInt(decode("").intern(), mode);
        String deviceId = NetGlobals.getParams().getDeviceId();
        builder.addString(decode("").intern(), deviceId);
        String installId = NetGlobals.getParams().getInstallId();
        builder.addString(decode("").intern(), installId);
        int osVersion = NetGlobals.getParams().getVersionCode();
        builder.addInt(decode("").intern(), osVersion);
        String region = NetGlobals.getParams().getRegion();
        builder.addString(decode("").intern(), region);

        return builder.toString();
    }

    private void sendMessage(int what) {
        Handler h = handler;
        if (h != null) {
            h.sendEmptyMessage(what);
        }
    }

    public static void sendMessageTo(DeviceInfoReporter reporter, int what) {
        reporter.sendMessage(what);
    }

    @Override
    public void handleMessage(Message msg) {
        int what = msg.what;
        String tag = decode("").intern();
        if (what == MSG_SUCCESS) {
            pending = false;
            // Only success stamps lastRequestTime; after a failure the next fetch waits only on
            // the retry gap.
            lastRequestTime = System.currentTimeMillis();
            HttpLog.debug(tag, decode("").intern());
            // While firstRun is true, refreshDefault runs before requesting is cleared; in the
            // main process it reaches maybeRefresh, which clears firstRun, and any startRequest it
            // makes fails the compare-and-set.
            if (firstRun) {
                refreshDefault();
            }
            requesting.set(false);
        } else if (what == MSG_FAILED) {
            pending = false;
            if (firstRun) {
                refreshDefault();
            }
            HttpLog.debug(tag, decode("").intern());
            requesting.set(false);
        }
    }

    // Undoes the per-position XOR / bitwise NOT applied to obfuscated string constants.
    private static String decode(final String encoded) {
        final StringBuilder sb = new StringBuilder();
        final char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            // The (char) cast keeps only the low 16 bits of each result, so the high bits of the
            // int constants have no effect, e.g. 0x3edb1 acts as 0xedb1.
            switch (i % 4) {
                case 0:
                    sb.append((char) (chars[i] ^ 0x3edb1));
                    break;
                case 1:
                    sb.append((char) (chars[i] ^ 0x5856f702));
                    break;
                case 2:
                    sb.append((char) (chars[i] ^ 0x4352d94a));
                    break;
                default:
                    sb.append((char) (~chars[i]));
                    break;
            }
        }
        return sb.toString();
    }
}
