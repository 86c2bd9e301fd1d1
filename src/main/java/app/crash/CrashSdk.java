/*
 * Initializes crash reporting once per process. The shorter init methods funnel into initCore,
 * which validates its arguments, switches to the application context and skips the crash-upload
 * process. It then sets up CrashContext and CrashStore, optionally installs a CrashReporter in
 * CrashHandler, records the flags and posts the remaining startup to a worker thread. Every init
 * method is synchronized on the class, so two callers cannot both pass the initialized check.
 */
package app.crash;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;

import app.crash3.CrashHandler;
import app.info.WorkerThreads;
import app.startup.StartupManager;

import com.bytedance.tea.crash.capture.CrashReporter;
import com.bytedance.tea.crash.storage.monitor.CrashStore;

import java.util.Map;

final public class CrashSdk {

    /**
     * Set only once the main-thread setup finishes, so later init calls return at once, even when
     * they pass different options.
     */
    private static boolean initialized = false;
    private static boolean crashReportingEnabled = false;
    private static boolean enableAnrMonitor = false;
    private static boolean debugEnabled = false;

    /**
     * The storage-monitor flag is forwarded as the crash-monitor flag and debug mode is forced
     * off.
     */
    public synchronized static void init(@NonNull Context context, @NonNull PhoneStateCallback phoneState, boolean enableStorageMonitor, boolean enableAnrMonitor) {
        initWithOptions(context, phoneState, enableStorageMonitor, false, enableAnrMonitor);
    }

    public synchronized static void initWithOptions(@NonNull Context context, @NonNull PhoneStateCallback phoneState,
                                                    boolean enableCrashMonitor,
                                                    boolean debugMode,
                                                    boolean enableAnrMonitor) {
        // The one flag fills both enableReport and enableCrashMonitor.
        initCore(context, phoneState, enableCrashMonitor, enableCrashMonitor, debugMode, enableAnrMonitor);
    }

    public synchronized static void initCore(@NonNull Context context, @NonNull PhoneStateCallback phoneState,
                                             boolean enableReport, boolean enableCrashMonitor,
                                             boolean debugMode, boolean enableAnrMonitor) {
        if (initialized) {
            return;
        }

        if (context == null) {
            throw new IllegalArgumentException(decodeXor("").intern());
        }

        if (phoneState == null) {
            throw new IllegalArgumentException(decodeXor("").intern());
        }

        // A non-Application context is replaced by its application context, so the static field
        // does not hold an Activity.
        if (!(context instanceof Application)) {
            context = context.getApplicationContext();
        }

        // Here nothing is set up and initialized stays false, so each later call repeats this
        // check.
        if (SystemInfoUtils.isCrashUploadProcess(context)) {
            return;
        }

        CrashContext.init(context, phoneState);

        CrashStore.init(context);

        // Either flag marks reporting enabled, but only enableReport installs the CrashReporter
        // callback.
        if (enableReport || enableCrashMonitor) {
            CrashHandler crashHandler = CrashHandler.getInstance();
            if (enableReport) {
                crashHandler.setCallback(new CrashReporter(context));
            }
            crashReportingEnabled = true;
        }

        CrashSdk.debugEnabled = debugMode;
        initialized = true;
        CrashSdk.enableAnrMonitor = enableAnrMonitor;

        // The context parameter was reassigned above, so the Runnable needs this final copy to
        // capture it.
        final Context appContext = context;
        // This work runs later on the worker handler, so init returns before it finishes.
        WorkerThreads.getHandler().post(new Runnable() {
            @Override
            public void run() {
                StartupManager.getInstance().init(appContext);
                new com.bytedance.tea.crash.storage.LogFileProcessor(appContext).process(true);
                // Refers to the parameter, which shadows the static field of the same name.
                if (enableAnrMonitor) {
                    com.bytedance.tea.crash.anr.AnrMonitorManager.getInstance(appContext).start();
                }
            }

            // Per-index XOR or inversion, chosen by index modulo 4.
            private static String decodeXor(String input) {
                StringBuilder builder = new StringBuilder();
                char[] chars = input.toCharArray();

                for (int i = 0; i < chars.length; ++i) {
                    switch (i % 4) {
                        case 0:
                            builder.append((char) (chars[i] ^ 0x345a0));
                            break;
                        case 1:
                            builder.append((char) (chars[i] ^ 0x581d3b9e));
                            break;
                        case 2:
                            builder.append((char) (chars[i] ^ 0x1d831ecd));
                            break;
                        default:
                            builder.append((char) (~chars[i]));
                    }
                }

                return builder.toString();
            }
        });
    }

    public static void setExceptionHandler(ExceptionHandler handler) {
        CrashContext.getRegistry().setExceptionHandler(handler);
    }

    /**
     * Null or empty maps are dropped before they reach the registry's putAll.
     */
    public static void addCustomParams(Map<? extends String, ? extends String> params) {
        if (params == null || params.isEmpty()) {
            return;
        }
        CrashContext.getRegistry().addCustomParams(params);
    }

    /**
     * Index modulo 4 picks either a 16-bit XOR with a fixed constant or bitwise inversion.
     */
    private static String decodeXor(String input) {
        StringBuilder builder = new StringBuilder();
        char[] chars = input.toCharArray();

        for (int i = 0; i < chars.length; ++i) {
            switch (i % 4) {
                case 0:
                    builder.append((char) (chars[i] ^ 0x2e279));
                    break;
                case 1:
                    builder.append((char) (chars[i] ^ 0x56cd3e83));
                    break;
                case 2:
                    builder.append((char) (chars[i] ^ 0xe2b097d2));
                    break;
                default:
                    builder.append((char) (~chars[i]));
            }
        }

        return builder.toString();
    }

}
