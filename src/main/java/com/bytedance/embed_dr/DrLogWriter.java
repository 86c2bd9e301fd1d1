/*
 * Abstract sink for tagged log lines at verbose, debug and error level, each with an optional
 * throwable; the nested class a forwards each level to the matching android.util.Log call with the
 * same tag, message and throwable.
 */
package com.bytedance.embed_dr;

import android.util.Log;

// where the SDK's tagged log lines go
public abstract class DrLogWriter {
    public abstract void logV(String tag, String msg, Throwable t);

    public abstract void logD(String tag, String msg, Throwable t);

    public abstract void logE(String tag, String msg, Throwable t);

    // the default writer: android.util.Log
    public static class a extends DrLogWriter {
        @Override
        public void logV(String tag, String msg, Throwable t) {
            Log.v(tag, msg, t);
        }

        @Override
        public void logD(String tag, String msg, Throwable t) {
            Log.d(tag, msg, t);
        }

        @Override
        public void logE(String tag, String msg, Throwable t) {
            Log.e(tag, msg, t);
        }
    }
}
