/*
 * Turns throwables into printed stack-trace text and checks a cause chain for OutOfMemoryError. It
 * also gathers the stack of every thread except a named one into JSON, keyed by thread name.
 */
package app.crash;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Map;

/**
 * Stack traces of throwables and threads as text and JSON.
 */
public final class ThrowableConverter {

    public static String convert(Throwable throwable) {
        // null gives an empty string instead of failing inside printStackTrace.
        if (throwable == null) {
            return "";
        }
        return getStackTrace(throwable);
    }

    public static String getStackTrace(Throwable throwable) {
        StringWriter writer = new StringWriter();
        PrintWriter printer = new PrintWriter(writer);
        // The printed text includes the "Caused by" chain and any suppressed exceptions.
        throwable.printStackTrace(printer);
        printer.flush();
        return writer.toString();
    }

    // True when the throwable or one of its causes is an OutOfMemoryError.
    public static boolean isOom(Throwable throwable) {
        int depth = 0;
        // At most 20 levels are checked, which also ends a cause chain that loops back on itself;
        // an OutOfMemoryError at the 21st level is not found.
        while (throwable != null && depth++ < 20) {
            if (throwable instanceof OutOfMemoryError) {
                return true;
            }
            throwable = throwable.getCause();
        }
        return false;
    }

    // Stacks of the other live threads, by thread name.
    public static JSONObject getThreadInfo(String threadName) {
        JSONObject result = new JSONObject();
        try {
            for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
                String name = entry.getKey().getName();
                // The thread with the given name is left out.
                if (name.equals(threadName)) {
                    continue;
                }
                JSONArray frames = new JSONArray();
                for (StackTraceElement element : entry.getValue()) {
                    frames.put(element.toString());
                }
                // Threads that share a name overwrite one another, so only one of their stacks
                // remains.
                result.put(name, frames);
            }
        } catch (Throwable t) {
            Logger.logWarning(t);
        }
        return result;
    }
}
