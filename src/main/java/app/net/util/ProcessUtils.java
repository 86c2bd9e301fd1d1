package app.net.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

/** Process checks of the HTTP stack. */
public final class ProcessUtils {
    private ProcessUtils() {
    }

    /** True in the app's main process (the one named after the package); true when the name can't be read. */
    public static boolean isMainProcess(Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == pid) {
                    return context.getPackageName().equals(info.processName);
                }
            }
        } catch (Throwable ignored) {
        }
        return true;
    }
}
