/*
 * Keeps process-wide crash-reporting state in static fields: the application context, an AppInfo
 * reporter built from it, a shared ReportConfig and CrashRegistry, and a lazily created
 * PreferenceStore. The config and registry exist from class load, so they can be used before init.
 * getReporter, getAppContext and getCrashStore depend on fields that only init fills, so init must
 * run first.
 */
package app.crash;

import android.annotation.SuppressLint;
import android.content.Context;

import app.info.AppInfo;
import app.info.ReportConfig;

import com.bytedance.tea.crash.storage.PreferenceStore;

import java.util.concurrent.ConcurrentHashMap;

final public class CrashContext {

    private static String channel = "default";
    private static boolean debugMode = false;

    /**
     * Wall-clock milliseconds taken when init runs; stays 0 until then.
     */
    private static long initTime = 0;

    private static Context appContext;
    private static ReportConfig config = new ReportConfig();
    private static CrashRegistry registry = new CrashRegistry();

    @SuppressLint("StaticFieldLeak")
    private static AppInfo reporter;

    private static volatile ConcurrentHashMap<Integer, String> threadNames;
    private static volatile int processType;
    private static volatile String processName;

    private static PreferenceStore crashStore = null;
    public static AppInfo getReporter() {
        return reporter;
    }

    /**
     * Stamps the start time, stores the context and builds a new AppInfo from it and the callback;
     * a second call overwrites all three.
     */
    public static void init(Context context, PhoneStateCallback state) {
        CrashContext.initTime = System.currentTimeMillis();
        appContext = context;
        reporter = new AppInfo(context, state);
    }

    public static CrashRegistry getRegistry() {
        return registry;
    }

    /**
     * The store is built on first use from whatever context init stored, so this should only be
     * called after init.
     */
    public static PreferenceStore getCrashStore() {
        if (crashStore == null) {
            synchronized (CrashContext.class) {
                crashStore = new PreferenceStore(appContext);
            }
        }
        return crashStore;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static ReportConfig getConfig() {
        return config;
    }

    public static long getInitTime() {
        return initTime;
    }

    public static String getChannel() {
        return channel;
    }

    public static boolean isDebug() {
        return debugMode;
    }

    public static ConcurrentHashMap<Integer, String> getThreadNames() {
        return threadNames;
    }

    public static int getProcessType() {
        return processType;
    }

    public static String getProcessName() {
        return processName;
    }

    /**
     * Maps each character by its index modulo 4. Indices 0, 1 and 2 are XORed with a fixed
     * constant, and the char cast keeps only the low 16 bits. Index 3 is bitwise inverted, so
     * 0x0041 becomes 0xFFBE. The output always has the same length as the input.
     */
    private static String decodeXor(String input) {
        StringBuilder builder = new StringBuilder();
        char[] chars = input.toCharArray();

        for (int i = 0; i < chars.length; ++i) {
            switch (i % 4) {
                case 0:
                    builder.append((char) (chars[i] ^ 0x1f678));
                    break;
                case 1:
                    builder.append((char) (chars[i] ^ 0x5678537e));
                    break;
                case 2:
                    builder.append((char) (chars[i] ^ 0xad73096e));
                    break;
                default:
                    builder.append((char) (~chars[i]));
            }
        }

        return builder.toString();
    }

}
