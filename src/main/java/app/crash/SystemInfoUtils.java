/*
 * Gathers process and memory facts for crash reports. It finds a process in the not-responding
 * state, writes app, system and heap memory figures into a JSON object, tells whether the app is
 * in the foreground, and identifies the current process as the main or crash-upload process.
 * Process and service names, the config class and its fields are looked up once and kept in static
 * fields, so later calls reuse them without locking. Most failures are swallowed and turned into
 * null, empty, -1 or false results.
 */
package app.crash;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.Debug;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bytedance.tea.crash.upload.CrashUploadService;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class SystemInfoUtils {

    /**
     * Polls up to retries times, sleeping 200 ms before each poll, and returns the first entry
     * whose condition is NOT_RESPONDING. With retries of 5 the wait can reach about one second;
     * retries of 0 or less returns null at once without sleeping. The caller's thread is blocked
     * for the whole wait.
     */
    @Nullable
    public static ActivityManager.ProcessErrorStateInfo findCrashedProcess(Context context, int retries) {
        ActivityManager am = (ActivityManager) context.getSystemService(xorDecode("").intern());
        if (am == null) {
            return null;
        }
        for (int i = 0; i < retries; i++) {
            SystemClock.sleep(200L);
            List<ActivityManager.ProcessErrorStateInfo> processes = am.getProcessesInErrorState();
            if (processes != null) {
                for (ActivityManager.ProcessErrorStateInfo proc : processes) {
                    if (proc.condition != ActivityManager.ProcessErrorStateInfo.NOT_RESPONDING) {
                        continue;
                    }
                    return proc;
                }
            }
        }
        return null;
    }

    /**
     * Reads the process command line from a file path built around this pid. The loop stops at the
     * first NUL character or at end of stream, because read() returning 0 or -1 ends it. Returns
     * null on any error.
     */
    @Nullable
    private static String readCmdline() {
        BufferedReader reader = null;
        String result;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(
                    xorDecode("").intern() + android.os.Process.myPid() + xorDecode("").intern()),
                    xorDecode("").intern()));

            StringBuilder sb = new StringBuilder();
            int c;
            while ((c = reader.read()) > 0) {
                sb.append((char) c);
            }
            result = sb.toString();
        } catch (Throwable e) {
            StreamUtil.closeQuietly(reader);
            return null;
        }
        StreamUtil.closeQuietly(reader);
        return result;
    }

    /**
     * Runs the three writers in order inside one catch-all. If one throws, the later sections are
     * skipped, but entries already put stay in data. A null ActivityManager skips only the system
     * section; the heap section is still written, without the memory-class entries.
     */
    public static void collectMemoryInfo(@NonNull Context context, @NonNull JSONObject data) {
        try {
            putMemoryInfo(data);
            ActivityManager am = (ActivityManager) context.getSystemService(xorDecode("").intern());
            if (am != null) {
                putSystemMemoryInfo(data, am);
            }
            putNativeHeapInfo(data, am);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Fills a nested object from the current process's Debug.MemoryInfo. Values passed through
     * kbToBytes are converted from kilobytes to bytes, and a negative one becomes 0. The other
     * values are stored as returned, so a -1 from MemoryStats stays -1 there.
     */
    private static void putMemoryInfo(@NonNull JSONObject object) throws JSONException {
        Debug.MemoryInfo info = new Debug.MemoryInfo();
        Debug.getMemoryInfo(info);

        JSONObject memory = new JSONObject();

        memory.put(xorDecode("").intern(), kbToBytes(info.dalvikPrivateDirty));
        memory.put(xorDecode("").intern(), kbToBytes(info.dalvikPss));
        memory.put(xorDecode("").intern(), kbToBytes(info.dalvikSharedDirty));
        memory.put(xorDecode("").intern(), kbToBytes(info.nativePrivateDirty));
        memory.put(xorDecode("").intern(), kbToBytes(info.nativePss));
        memory.put(xorDecode("").intern(), kbToBytes(info.nativeSharedDirty));
        memory.put(xorDecode("").intern(), kbToBytes(info.otherPrivateDirty));
        memory.put(xorDecode("").intern(), kbToBytes(info.otherPss));
        memory.put(xorDecode("").intern(), info.otherSharedDirty);
        memory.put(xorDecode("").intern(), MemoryStats.getPrivateClean(info));
        memory.put(xorDecode("").intern(), info.getTotalPrivateDirty());
        memory.put(xorDecode("").intern(), kbToBytes(info.getTotalPss()));
        memory.put(xorDecode("").intern(), MemoryStats.getSharedClean(info));
        memory.put(xorDecode("").intern(), kbToBytes(info.getTotalSharedDirty()));
        memory.put(xorDecode("").intern(), kbToBytes(MemoryStats.getSwappablePss(info)));

        object.put(xorDecode("").intern(), memory);
    }

    /**
     * Native heap and Runtime figures are in bytes, while getMemoryClass and getLargeMemoryClass
     * report megabytes. The memory-class entries are left out when am is null.
     */
    private static void putNativeHeapInfo(@NonNull JSONObject object, ActivityManager am) throws JSONException {
        JSONObject nativeHeap = new JSONObject();
        long totalNative = Debug.getNativeHeapSize();
        nativeHeap.put(xorDecode("").intern(), totalNative);
        long allocated = Debug.getNativeHeapAllocatedSize();
        nativeHeap.put(xorDecode("").intern(), allocated);
        long freeNative = Debug.getNativeHeapFreeSize();
        nativeHeap.put(xorDecode("").intern(), freeNative);

        Runtime runtime = Runtime.getRuntime();
        long maxMemory = runtime.maxMemory();
        nativeHeap.put(xorDecode("").intern(), maxMemory);
        long freeMemory = runtime.freeMemory();
        nativeHeap.put(xorDecode("").intern(), freeMemory);
        long totalMemory = runtime.totalMemory();
        nativeHeap.put(xorDecode("").intern(), totalMemory);

        if (am != null) {
            int memClass = am.getMemoryClass();
            nativeHeap.put(xorDecode("").intern(), memClass);

            int largeClass = am.getLargeMemoryClass();
            nativeHeap.put(xorDecode("").intern(), largeClass);
        }

        object.put(xorDecode("").intern(), nativeHeap);
    }

    /**
     * Below Lollipop it checks the package of the top activity in the first running task. From
     * Lollipop on it scans the running processes and decides on the first one with
     * IMPORTANCE_FOREGROUND by comparing its first package. Any exception yields false.
     */
    public static boolean isAppForeground(Context context) {
        if (context == null) {
            return false;
        }
        String packageName = context.getPackageName();
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(xorDecode("").intern());
            if (am == null) {
                return false;
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
                if (tasks != null && !tasks.isEmpty()) {
                    ActivityManager.RunningTaskInfo task = tasks.get(0);
                    ComponentName componentInfo = task.topActivity;
                    if (componentInfo != null && packageName.equals(componentInfo.getPackageName())) {
                        return true;
                    }
                }
            } else {
                List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
                if (processes != null) {
                    for (ActivityManager.RunningAppProcessInfo process : processes) {
                        if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                            // Returns at the first foreground process, so a later foreground entry
                            // from this package is never examined.
                            return packageName.equals(process.pkgList[0]);
                        }
                    }
                }
            }
        } catch (Throwable ignored) {
        }
        return false;
    }

    /**
     * Writes available memory, the low-memory flag, the threshold and the total memory. The first
     * three come straight from ActivityManager.MemoryInfo, with sizes in bytes.
     */
    private static void putSystemMemoryInfo(@NonNull JSONObject object, ActivityManager am) throws JSONException {
        JSONObject sysMem = new JSONObject();
        ActivityManager.MemoryInfo sysMemInfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(sysMemInfo);
        long availMem = sysMemInfo.availMem;
        sysMem.put(xorDecode("").intern(), availMem);
        boolean lowMemory = sysMemInfo.lowMemory;
        sysMem.put(xorDecode("").intern(), lowMemory);
        long threshold = sysMemInfo.threshold;
        sysMem.put(xorDecode("").intern(), threshold);
        long totalMem = MemoryInfoUtils.getTotalMemory(sysMemInfo);
        sysMem.put(xorDecode("").intern(), totalMem);

        object.put(xorDecode("").intern(), sysMem);
    }

    /**
     * A name containing the excluded marker is never the main process, even if it otherwise
     * matches. Otherwise the main process is one whose name equals the package name or the
     * manifest process name, and a null name is never main.
     */
    public static boolean isMainProcess(Context context) {
        String procName = getProcessName(context);
        if (procName != null && procName.contains(xorDecode("").intern())) {
            return false;
        }
        if (procName != null && procName.equals(context.getPackageName())) {
            return true;
        }
        return procName != null && procName.equals(context.getApplicationInfo().processName);
    }

    private static String cachedProcessName;
    private static String cachedServiceProcessName;

    /**
     * The service's process suffix is computed once, keeping the text from the last separator
     * onward, so the suffix includes the separator. If the lookup fails, or the separator is
     * absent and substring(-1) throws, a fixed fallback suffix is cached instead and the lookup is
     * not retried.
     */
    public static boolean isCrashUploadProcess(Context context) {
        String procName = getProcessName(context);
        if (cachedServiceProcessName == null) {
            try {
                ComponentName name = new ComponentName(context, CrashUploadService.class);
                String serviceName = context.getPackageManager()
                        .getServiceInfo(name, 65536)
                        .processName;
                cachedServiceProcessName = serviceName;
                int index = serviceName.lastIndexOf(xorDecode("").intern());
                cachedServiceProcessName = serviceName.substring(index);
            } catch (Throwable t) {
                t.printStackTrace();
                cachedServiceProcessName = xorDecode("").intern();
            }
        }
        return procName != null && procName.endsWith(cachedServiceProcessName);
    }

    /**
     * Answers from cachedProcessName when it is non-empty. Otherwise it matches this pid against
     * the running processes and, if that finds nothing or throws, falls back to readCmdline. The
     * result is cached, but a failed read stores null and the caller gets an empty string, so the
     * next call tries again.
     */
    @Nullable
    public static String getProcessName(Context context) {
        String name = cachedProcessName;
        if (!TextUtils.isEmpty(name)) {
            return name;
        }
        try {
            int pid = android.os.Process.myPid();
            ActivityManager am = (ActivityManager) context.getSystemService(xorDecode("").intern());
            if (am != null) {
                List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
                for (ActivityManager.RunningAppProcessInfo info : list) {
                    if (info.pid == pid) {
                        cachedProcessName = info.processName;
                        return cachedProcessName;
                    }
                }
            }
        } catch (Throwable logThrowable) {
            Logger.logWarning(logThrowable);
        }
        name = readCmdline();
        cachedProcessName = name;
        return name == null ? "" : name;
    }

    /**
     * Reflection cache for getConfigString and getConfigInt. Once a field is found it is reused; a
     * missing field is looked up again on each call.
     */
    private static Field stringConfigField;
    private static Field intConfigField;
    private static boolean classLookupDone;
    private static Class<?> buildConfigClass;

    /**
     * Reads a static String field of the config class. A missing class or field, or a value that
     * is not a String, gives an empty string.
     */
    @NonNull
    public static String getConfigString(Context context) {
        Class<?> clazz = getConfigClass(context);
        if (stringConfigField == null && clazz != null) {
            try {
                Field f = clazz.getDeclaredField(xorDecode("").intern());
                stringConfigField = f;
            } catch (NoSuchFieldException ignored) {
            }
        }
        Field field = stringConfigField;
        if (field != null) {
            try {
                return (String) field.get(null);
            } catch (Throwable t) {
                return "";
            }
        }
        return "";
    }

    /**
     * Reads a static field of the config class. Field.get boxes a primitive int, and any failure,
     * including a non-int value, gives -1.
     */
    public static int getConfigInt(Context context) {
        Class<?> clazz = getConfigClass(context);
        if (intConfigField == null && clazz != null) {
            try {
                intConfigField = clazz.getDeclaredField(xorDecode("").intern());
            } catch (NoSuchFieldException ignored) {
            }
        }
        Field field = intConfigField;
        if (field != null) {
            try {
                return (Integer) field.get(null);
            } catch (Throwable t) {
                return -1;
            }
        }
        return -1;
    }

    /**
     * The class name is the package name plus a fixed suffix. classLookupDone stops repeated
     * Class.forName calls when the class is absent, so a missing class costs one lookup per
     * process.
     */
    @Nullable
    private static Class<?> getConfigClass(Context context) {
        if (buildConfigClass == null && !classLookupDone) {
            try {
                String clsName = context.getPackageName() + xorDecode("").intern();
                buildConfigClass = Class.forName(clsName);
            } catch (ClassNotFoundException ignored) {
            }
            classLookupDone = true;
        }
        return buildConfigClass;
    }

    /**
     * Negative inputs, such as the -1 from MemoryStats, become 0. Multiplying by 1024L works in
     * long, so 3,000,000 kB gives 3,072,000,000 bytes instead of overflowing int.
     */
    private static long kbToBytes(int kb) {
        if (kb < 0) {
            return 0L;
        }
        return kb * 1024L;
    }

    // Each character is XOR-ed with a key picked by its position modulo 4; every fourth one is bit-inverted.
    private static String xorDecode(String input) {
        StringBuilder sb = new StringBuilder();
        char[] chars = input.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    sb.append((char) (chars[i] ^ 0x4459f));
                    break;
                case 1:
                    sb.append((char) (chars[i] ^ 0x587421a6));
                    break;
                case 2:
                    sb.append((char) (chars[i] ^ 0xaca10060));
                    break;
                default:
                    sb.append((char) ~chars[i]);
                    break;
            }
        }
        return sb.toString();
    }


}
