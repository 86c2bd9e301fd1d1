/*
 * Throttles and runs a background configuration pull. refreshIfStale checks that a user id exists
 * and that at least ten minutes have passed since lastPullMs, records the new time, and queues run
 * on ThreadPool. run builds a signed parameter object and posts it as a JSON request, encrypted
 * when ENABLE_CRYPTO is set. It decodes the reply according to its status field, passes the
 * plaintext and response headers to verifyAndApplyLevel, which sets SdkStateManager, and hands the
 * resulting config to the Callback. In multi-process mode the singleton's receiver and the two
 * broadcast senders keep lastPullMs in step across processes and relay onExecute to them, while
 * network, reply and callback failures fall back to onExecute.
 */
package com.bytedance.sdk.openadsdk.core.applist;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.bytedance.sdk.openadsdk.core.AppContextProvider;
import com.bytedance.sdk.openadsdk.core.AppKeyProvider;
import com.bytedance.sdk.openadsdk.core.CoreManager;
import com.bytedance.sdk.openadsdk.core.CryptoUtils;
import com.bytedance.sdk.openadsdk.core.DeviceInfo;
import com.bytedance.sdk.openadsdk.downloadnew.DownloadUtils;
import com.bytedance.sdk.openadsdk.stats.DownloadEventReporter;
import com.bytedance.sdk.openadsdk.multipro.MultiProcessUtils;
import com.bytedance.sdk.openadsdk.net.ImageLoader;
import com.bytedance.sdk.openadsdk.executor.ThreadPool;
import com.bytedance.sdk.openadsdk.utils.AppUtils;
import com.bytedance.sdk.openadsdk.utils.DeviceIdInfo;
import com.bytedance.sdk.openadsdk.utils.DeviceIdUtils;
import com.bytedance.sdk.openadsdk.utils.DeviceInfo2;
import com.bytedance.sdk.openadsdk.utils.DeviceUtils;
import com.bytedance.sdk.openadsdk.utils.DigestUtils;
import com.bytedance.sdk.openadsdk.utils.FileUtils;
import com.bytedance.sdk.openadsdk.utils.Logger;
import com.bytedance.sdk.openadsdk.utils.NetworkUtils;

import java.io.File;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

/**
 * 后台配置拉取器：限频拉取配置，并在多进程间通过广播同步拉取时间与回调。
 */
public class ConfigLoader implements Runnable {
    /*-- 单例 --*/
    @SuppressLint("StaticFieldLeak")
    private static volatile ConfigLoader sInstance;

    /*-- 基础依赖 --*/
    private final Context mContext;
    /**
     * Never null when the default is non-null: the constructor falls back to AppContextProvider's
     * default callback when the caller passes null.
     */
    private final Callback mCallback;

    /*-- 配置开关 --*/
    private static boolean ENABLE_CRYPTO = true; // 请求体是否加密
    /**
     * Static, so every loader in the process shares it; starting at zero lets the first
     * refreshIfStale pass the ten-minute check, and ConfigReceiver overwrites it with times sent
     * from other processes.
     */
    private static final AtomicLong lastPullMs = new AtomicLong(0); // 上次拉取时间戳

    /*-- 就绪态 --*/
    private static volatile boolean sReady = false;

    /**
     * Registers ConfigReceiver only in multi-process mode, guarded by the same permission string
     * the senders pass; a registration error is swallowed and leaves the loader working without
     * cross-process sync.
     */
    private ConfigLoader(Callback cb) {
        mCallback = (cb != null) ? cb : AppContextProvider.getDefaultCallback();
        mContext = AppContextProvider.getContext();
        if (MultiProcessUtils.isMultiProcess()) {
            try {
                IntentFilter f = new IntentFilter(decodeString("").intern());
                mContext.registerReceiver(new ConfigReceiver(), f, syncPermission(mContext), null);
            } catch (Throwable ignored) {}
        }
    }

    public static Callback getCallback(ConfigLoader loader) {
        return loader.mCallback;
    }

    public static boolean isReady() {
        return sReady;
    }

    public static AtomicLong getLastPullMs() {
        return lastPullMs;
    }

    public static boolean isSdkReady() {
        return sReady;
    }

    /**
     * Returns the value it stored so it can be used inline.
     */
    public static boolean setReady(boolean ready) {
        sReady = ready;
        return ready;
    }

    /**
     * Lazy creation with a second check under the class lock; the callback argument only matters
     * to the call that creates the instance, and later calls get the existing loader whatever
     * callback they pass.
     */
    public static ConfigLoader getInstance(Callback cb) {
        if (sInstance != null) return sInstance;
        synchronized (ConfigLoader.class) {
            if (sInstance == null) sInstance = new ConfigLoader(cb);
        }
        return sInstance;
    }

    /** 通知其他进程触发失败回调（类型 2） */
    public static void sendRefreshBroadcast() {
        Context c = AppContextProvider.getContext();
        // Does nothing without an application context; send errors are swallowed.
        if (c == null) return;
        try {
            Intent i = new Intent();
            i.setAction(decodeString("").intern());
            // Type 2 makes each registered ConfigReceiver call its loader's onExecute, in the
            // sending process as well as the others.
            i.putExtra(decodeString("").intern(), 2);
            c.sendBroadcast(i, syncPermission(c));
        } catch (Throwable ignored) {}
    }

    /*----------------------------------------------------------------------
     * 拉取入口
     *----------------------------------------------------------------------*/
    public void refreshIfStale() {
        try {
            // Without a user id nothing is sent and lastPullMs stays unchanged, so the next call
            // can try again.
            if (isUserIdEmpty()) return;
            long nowMs = System.currentTimeMillis();
            long last = lastPullMs.get();
            long freqCapMs = 600000; // 10分钟限频
            // Example: last pull at 1,000,000 ms and now 1,500,000 ms gives 500,000 < 600,000, so
            // the call returns; at 1,600,000 it proceeds.
            if (nowMs - last < freqCapMs) return;

            // Stored before the request runs, so a pull that later fails still blocks new pulls
            // for ten minutes.
            lastPullMs.set(nowMs);
            // Other processes adopt this time through ConfigReceiver and skip their own pulls for
            // the same window.
            if (MultiProcessUtils.isMultiProcess()) sendTimestampBroadcast(nowMs);
            ThreadPool.execute(this, 10);
        } catch (Throwable e) {
            Logger.error(decodeString("").intern(), decodeString("").intern(), e);
        }
    }

    // 主体逻辑：网络判断与请求发送
    @Override
    public void run() {
        // Offline runs report through onExecute; lastPullMs was already set by refreshIfStale and
        // is not rolled back.
        if (!NetworkUtils.isConnected(mContext)) {
            try {
                mCallback.onExecute();
            } catch (Throwable ignored) {}
            return;
        }

        // Checked again because the user id may have been cleared between queuing and running.
        if (isUserIdEmpty()) return;

        JSONObject postBody = buildRequestParams();

        final Callback cb = mCallback;

        // Method 1 with the body from encryptIfNeeded; the listener runs off the main thread, the
        // reply is not cached, and the request goes onto the image loader's request queue.
        new app.net.request.JsonRequest(1,
                AppUtils.buildUrl(decodeString("").intern()),
                encryptIfNeeded(postBody),
                new app.net.http.HttpResponse.ResponseListener<JSONObject>() {

                    @Override
                    public void onResponse(app.net.http.HttpResponse<JSONObject> response) {
                        // A missing reply or body takes the same onExecute path as a failure.
                        if (response == null || response.result == null) {
                            try {
                                cb.onExecute();
                            } catch (Throwable ignored) {}
                            return;
                        }

                        // status picks how the payload field is decoded: 1 uses CryptoUtils with
                        // the app key, 2 uses AppUtils.decrypt, and any other value, including the
                        // -1 default, keeps the raw reply as config with plain left null.
                        int status = response.result.optInt(decodeResponseString("").intern(), -1);
                        JSONObject config = response.result;
                        String field = decodeResponseString("").intern();
                        String plain = null;
                        String tag = decodeResponseString("").intern();

                        // 按状态选择解密方式，解密成功则以解密结果作为配置
                        if (status == 1) {
                            plain = CryptoUtils.decrypt(
                                    response.result.optString(field),
                                    AppKeyProvider.getKey());

                            if (!TextUtils.isEmpty(plain)) {
                                try {
                                    Logger.debug(tag, decodeResponseString("")
                                            .intern() + plain.toString());
                                    // If the decrypted text does not parse, config stays the raw
                                    // reply, yet plain still holds the text and is passed on to
                                    // the level check.
                                    config = new JSONObject(plain);
                                } catch (Throwable e) {
                                    Logger.error(tag, decodeResponseString("")
                                            .intern(), e);
                                }
                            }
                        } else if (status == 2) {
                            plain = AppUtils.decrypt(response.result.optString(field));
                            if (!TextUtils.isEmpty(plain)) {
                                try {
                                    Logger.debug(tag, decodeResponseString("")
                                            .intern() + plain.toString());
                                    config = new JSONObject(plain);
                                } catch (Throwable e) {
                                    Logger.error(tag, decodeResponseString("")
                                            .intern(), e);
                                }
                            }
                        }

                        try {
                            // Headers come from the cache entry when there is one; with none,
                            // verifyAndApplyLevel falls back to state 1.
                            Map headers = response.cacheEntry != null ? response.cacheEntry.responseHeaders : null;
                            handleResponse(ConfigLoader.this, plain, headers);
                        } catch (Throwable ignored) {}

                        try {
                            // Readiness is set before onResult, so the callback already sees it;
                            // an exception from onResult is swallowed and does not stop the flush
                            // or the broadcast.
                            if (!isSdkReady()) setReady(true);
                            mCallback.onResult(config);
                        } catch (Throwable ignored) {}

                        DownloadEventReporter.getInstance().flush();

                        // Runs only after the config was delivered in this process.
                        if (MultiProcessUtils.isMultiProcess()) sendRefreshBroadcast();
                    }

                    @Override
                    public void onErrorResponse(app.net.http.HttpResponse<JSONObject> response) {
                        try {
                            // HTTP and network errors take the same path as being offline.
                            mCallback.onExecute();
                        } catch (Throwable ignored) {}
                    }
                }).setResponseOnMain(false).setShouldCache(false).build(ImageLoader.getInstance(mContext).getRequestQueue());
    }

    // 辅助：构建请求参数
    private @NonNull JSONObject buildRequestParams() {
        // v is sent as a field and also ends the signature source, so both uses share one value.
        String v = decodeString("").intern();
        JSONObject params = new JSONObject();

        try {
            // Device id fields are skipped when the lookup fails or returns null; the rest of the
            // object is still built.
            DeviceIdInfo ids = DeviceIdUtils.getDeviceIdInfo(mContext);
            if (ids != null) {
                params.put(decodeString("").intern(), ids.id);
                params.put(decodeString("").intern(), ids.idType);
            }
        } catch (Exception ignored) {}

        // One try covers every later field: an exception part-way keeps the fields already put and
        // drops the rest, including the signature.
        try {
            params.put(decodeString("").intern(), com.bytedance.sdk.openadsdk.utils.DeviceInfo.getDeviceId(true));
            params.put(decodeString("").intern(), DeviceInfo.getDeviceId(mContext));
            params.put(decodeString("").intern(), DeviceInfo2.getInfo());
            params.put(decodeString("").intern(), android.os.Build.MODEL);
            params.put(decodeString("").intern(), NetworkUtils.getNetworkType(mContext));
            params.put(decodeString("").intern(), 1);
            params.put(decodeString("").intern(), 0);
            params.put(decodeString("").intern(), String.valueOf(android.os.Build.VERSION.RELEASE));
            params.put(decodeString("").intern(), v);
            params.put(decodeString("").intern(), DownloadUtils.getVersion());
            params.put(decodeString("").intern(), com.bytedance.sdk.openadsdk.device.DeviceInfo.getAppVersion());
            boolean abi32 = AppUtils.is32Bit();
            // Encodes the ABI as 1 for 32-bit and 2 otherwise.
            params.put(decodeString("").intern(), abi32 ? 1 : 2);
            params.put(decodeString("").intern(), AppUtils.getRomName());
            params.put(decodeString("").intern(), android.os.Build.MANUFACTURER);

            params.put(decodeString("").intern(), CoreManager.getInstance().getUserId());

            // Seconds rather than milliseconds; the same value goes into the body and into the
            // signature source.
            long ts = System.currentTimeMillis() / 1000L;
            params.put(decodeString("").intern(), ts);

            String src = "";
            // Source is user id, then seconds, then v: user id "u1", ts 1234 and v "x" give
            // "u11234x".
            if (CoreManager.getInstance().getUserId() != null)
                src = CoreManager.getInstance().getUserId() + String.valueOf(ts) + v;

            String sign = DigestUtils.digest(src);

            params.put(decodeString("").intern(), sign);
            Logger.info(decodeString("").intern(), decodeString("").intern() + AppUtils.getRomName() + decodeString("").intern() + android.os.Build.MANUFACTURER);
        } catch (Exception ignored) {}

        return params;
    }

    private boolean isUserIdEmpty() {
        return TextUtils.isEmpty(CoreManager.getInstance().getUserId());
    }

    private JSONObject encryptIfNeeded(JSONObject body) {
        // ENABLE_CRYPTO is read on each call, so changing it affects later requests only.
        return ENABLE_CRYPTO ? AppUtils.encrypt(body) : body;
    }

    public static void handleResponse(ConfigLoader loader, String plainJson, Map headers) {
        loader.verifyAndApplyLevel(plainJson, headers);
    }

    // 仅当响应头中的签名校验通过时才采用下发的状态，否则恢复为 1
    private void verifyAndApplyLevel(String plainJson, Map<String, String> headers) {
        // Any missing plaintext, missing headers, unparsable header number or digest mismatch
        // leaves 1. Example: plaintext "{}", mode header 2 and time header 5 digest "{}25"; only
        // if that matches the checksum header, ignoring case, is 2 applied.
        int levelOut = 1;
        try {
            if (!TextUtils.isEmpty(plainJson) && headers != null) {
                int mode = Integer.valueOf(headers.get(decodeString("").intern()));
                long  tsLn = Long.valueOf(headers.get(decodeString("").intern()));
                String srvSum = headers.get(decodeString("").intern());
                String merged = plainJson + mode + tsLn;
                String local = DigestUtils.digest(merged);
                if (local != null && local.equalsIgnoreCase(srvSum)) {
                    levelOut = mode;
                }
            }
        } catch (Throwable ignored) {}
        // SdkStateManager drops codes other than 1 and 2 and repeats of the current state.
        SdkStateManager.setState(levelOut);
    }

    /** 清理旧的 SharedPreferences 文件 */
    public static void clearLegacyCache() {
        try {
            Context ctx = AppContextProvider.getContext();
            int sdk = android.os.Build.VERSION.SDK_INT;
            String dirName = decodeString("").intern();

            File root;
            // From N on the directory sits under getDataDir; earlier versions reach the same data
            // directory two levels above a database file's path.
            if (sdk >= Build.VERSION_CODES.N) {
                root = new File(ctx.getDataDir(), dirName);
            } else {
                File dbDir = ctx.getDatabasePath(decodeString("").intern())
                        .getParentFile();
                root = new File(dbDir.getParentFile(), dirName);
            }
            File spFile = new File(root, decodeString("")
                    .intern());
            // Returns quietly when the file is absent or is not a regular file.
            if (!spFile.exists() || !spFile.isFile()) return;

            // The name given to the preferences APIs is the file name with a decoded substring
            // removed.
            String spName = spFile.getName().replace(decodeString("").intern(), "");
            if (sdk >= Build.VERSION_CODES.N) {
                ctx.deleteSharedPreferences(spName);
            } else {
                // Before N there is no deleteSharedPreferences, so the entries are cleared and the
                // file is removed separately.
                ctx.getSharedPreferences(spName, Context.MODE_PRIVATE).edit().clear().apply();
                FileUtils.deleteFile(spFile);
            }
        } catch (Throwable ignored) {}
    }

    /*----------------------- 限频相关实现 -----------------------*/

    /** 发送时间戳广播 */
    public static void sendTimestampBroadcast(long ts) {
        // Non-positive times are not sent; ConfigReceiver ignores them as well.
        if (ts <= 0) return;
        Context c = AppContextProvider.getContext();
        if (c == null) return;
        try {
            Intent i = new Intent();
            i.setAction(decodeString("").intern());
            i.putExtra(decodeString("").intern(), 1);
            // Type 1 carries the pull time in a long extra.
            i.putExtra(decodeString("").intern(), ts);
            c.sendBroadcast(i, syncPermission(c));
        } catch (Throwable ignored) {}
    }

    /** 广播只在本应用各进程间收发：清单中声明的签名级权限 */
    private static String syncPermission(Context c) {
        // Built from the package name, so every process of the app computes the same string for
        // sending and registering.
        return c.getPackageName() + ".permission.SDK_CONFIG_SYNC";
    }

    /*---------------------------- 字符串还原 ----------------------------*/
    private static String decodeString(String s) {
        // Each char is transformed by its index mod 4: XOR with one of three constants at
        // positions 0 to 2 and bitwise complement at position 3, with the cast keeping the low 16
        // bits. The three decoders differ only in constants, so a string must go through its own
        // decoder.
        StringBuilder sb = new StringBuilder();
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0: sb.append((char) (chars[i] ^ 0x2d5aa)); break;
                case 1: sb.append((char) (chars[i] ^ 0x56cb87a2)); break;
                case 2: sb.append((char) (chars[i] ^ 0xe0e32748)); break;
                default: sb.append((char) ~chars[i]); break;
            }
        }
        return sb.toString();
    }

    /**
     * Same scheme as decodeString with its own constants; used for reply field names and log text.
     */
    private static String decodeResponseString(String s) {
        StringBuilder sb = new StringBuilder();
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0: sb.append((char) (chars[i] ^ 0x38c8c)); break;
                case 1: sb.append((char) (chars[i] ^ 0x58388644)); break;
                case 2: sb.append((char) (chars[i] ^ 0xd988a95b)); break;
                default: sb.append((char) ~chars[i]); break;
            }
        }
        return sb.toString();
    }

    /**
     * Same scheme with its own constants; used for the extras read by ConfigReceiver.
     */
    private static String decodeReceiverString(String s) {
        StringBuilder sb = new StringBuilder();
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0: sb.append((char) (chars[i] ^ 0x53f4b)); break;
                case 1: sb.append((char) (chars[i] ^ 0x59fbf601)); break;
                case 2: sb.append((char) (chars[i] ^ 0x15088b56)); break;
                default: sb.append((char) ~chars[i]); break;
            }
        }
        return sb.toString();
    }

    /*---------------------------- 广播接收 ----------------------------*/
    public class ConfigReceiver extends BroadcastReceiver {
        /**
         * Inner rather than static, so onReceive reaches the enclosing loader's callback.
         */
        private ConfigReceiver() {}

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) return;
            // Type 1 updates lastPullMs from the time extra, type 2 calls onExecute, and any other
            // value, including the -1 default, is ignored.
            int type = intent.getIntExtra(decodeReceiverString("").intern(), -1);
            if (type == 1) {
                long ts = intent.getLongExtra(decodeReceiverString("")
                        .intern(), -1L);
                // The received time replaces the local value without comparing the two.
                if (ts > 0) lastPullMs.set(ts);
            } else if (type == 2) {
                try {
                    if (mCallback != null) mCallback.onExecute();
                } catch (Throwable ignored) {}
            }
        }
    }
}
