/*
 * Builds diagnostic data for a stalled app. getStackInfo turns the main looper thread's stack into
 * a JSON array of frame strings, and can add the stack of every other live thread. getAnrInfo
 * looks up this process's not-responding entry in the ActivityManager error list. Both read a
 * snapshot taken at the moment of the call.
 */
package app.looper.monitor;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Main-thread stack and the system's ANR state of this process, for ANR reports.
 */
public final class DeviceInfoProvider {

    // Main thread's stack; withAll: the other threads' stacks too.
    public static JSONObject getStackInfo(boolean withAll) throws JSONException {
        JSONObject result = new JSONObject();
        // The looper's thread is the main thread, and it is compared by identity below so its
        // stack is not written twice.
        Thread main = Looper.getMainLooper().getThread();
        result.put("main", stackOf(main.getStackTrace()));
        if (withAll) {
            JSONObject others = new JSONObject();
            for (java.util.Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
                if (entry.getKey() != main) {
                    // Entries are keyed by thread name, so when two threads share a name only the
                    // last one's stack is kept.
                    others.put(entry.getKey().getName(), stackOf(entry.getValue()));
                }
            }
            result.put("threads", others);
        }
        return result;
    }

    private static JSONArray stackOf(StackTraceElement[] elements) {
        JSONArray array = new JSONArray();
        for (StackTraceElement element : elements) {
            array.put(element.toString());
        }
        return array;
    }

    // The system's "not responding" message for this process, or null when there is none.
    public static String getAnrInfo(Context context, int timeout) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return null;
        }
        List<ActivityManager.ProcessErrorStateInfo> states = am.getProcessesInErrorState();
        if (states == null) {
            return null;
        }
        int pid = android.os.Process.myPid();
        for (ActivityManager.ProcessErrorStateInfo info : states) {
            // Only a NOT_RESPONDING entry for this pid counts; a crashed-state entry or another
            // process's entry is passed over.
            if (info.pid == pid && info.condition == ActivityManager.ProcessErrorStateInfo.NOT_RESPONDING) {
                return info.shortMsg + "\n" + info.longMsg;
            }
        }
        return null;
    }
}
