/*
 * Merges several throwables into one exception by replacing its own stack trace with the frames of
 * every cause, each followed by that cause's own chain of causes. For example, causes A (caused by
 * B) and C give the frames of A, then B, then C. The first frame of each throwable carries its
 * message, so the merged trace shows where each one begins.
 */
package com.bytedance.sdk.openadsdk.preload.pipeline.error;

import java.util.ArrayList;
import java.util.List;

/**
 * An error container class that can be used to aggregate multiple errors.
 */
public class AggregateException extends Exception {
    private List<Throwable> causes;

    public AggregateException(List<Throwable> causes) {
        this.causes = causes;
        // With no causes, the exception keeps the stack trace taken at construction, and the list
        // is still stored as given, even if it is null.
        if (causes == null || causes.isEmpty()) {
            return;
        }
        List<StackTraceElement> stackTraceList = new ArrayList<>();
        for (Throwable t : causes) {
            appendTrace(t, stackTraceList);
        }
        StackTraceElement[] stackTrace = stackTraceList.toArray(new StackTraceElement[stackTraceList.size()]);
        // The combined frames take the place of this exception's trace, so the point where the
        // aggregate itself was created no longer appears.
        setStackTrace(stackTrace);
    }

    /**
     * Recursively iterates over the cause field of the throwable and adds the stacktrace to the provided list.
     */
    private void appendTrace(Throwable t, List<StackTraceElement> stackTraceList) {
        // Recursion stops at the end of the cause chain.
        if (t == null) {
            return;
        }
        StackTraceElement[] stackTrace = t.getStackTrace();
        int length = stackTrace.length;
        for (int i = 0; i < length; i++) {
            StackTraceElement traceElement = stackTrace[i];
            // Only the top frame is rebuilt: the message, or an empty string when it is null, is
            // placed before the class name, and the method, file and line are kept.
            if (i == 0) {
                String message = t.getMessage();
                message = (message == null ? "" : message);
                traceElement = new StackTraceElement(
                        decode("").intern() + message + decode("").intern() + traceElement.getClassName(),
                        traceElement.getMethodName(),
                        traceElement.getFileName(),
                        traceElement.getLineNumber()
                );
            }
            stackTraceList.add(traceElement);
        }
        Throwable cause = t.getCause();
        appendTrace(cause, stackTraceList);
    }

    private static String decode(String s) {
        StringBuilder builder = new StringBuilder();
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            switch (i % 4) {
                case 0:
                    builder.append((char) (cs[i] ^ 0x2e0e8));
                    break;
                case 1:
                    builder.append((char) (cs[i] ^ 0x56cce0a9));
                    break;
                case 2:
                    builder.append((char) (cs[i] ^ 0xe2890b45));
                    break;
                default:
                    builder.append((char) ~cs[i]);
                    break;
            }
        }
        return builder.toString();
    }

}
