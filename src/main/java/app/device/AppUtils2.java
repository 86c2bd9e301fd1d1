/*
 * Starts background threads whose exceptions are logged together with the stack of the code that
 * launched them, and checks whether a package is installed. startThread wraps the task in
 * SafeRunnable, which records the caller's stack trace when it is constructed. When the thread
 * runs, SafeRunnable catches any Exception from the task and passes the thread name, that saved
 * trace and the exception to LogHelper. A null task is ignored, and an empty or null name is
 * replaced by a default from decodeString.
 */
package app.device;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

final public class AppUtils2 {

    //启动线程
    public static void startThread(@Nullable String name, Runnable runnable) {
        // A null task starts no thread and raises no error.
        if (runnable == null) {
            return;
        }
        // Thread's constructor rejects a null name, so a null or empty name is swapped for a
        // default before it is used.
        if (TextUtils.isEmpty(name)) {
            name = decodeString("").intern();
        }
        // The same name goes to both SafeRunnable and the Thread, so the logged name matches the
        // real thread.
        new Thread(new AppUtils2.SafeRunnable(runnable, name), name).start();
    }

    //判断指定包的应用是否安装
    public static boolean isPackageInstalled(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        try {
            // A missing package makes getPackageInfo throw; catching Throwable turns that, and any
            // other failure, into false.
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            return packageInfo != null;
        } catch (Throwable ignored) {
            return false;
        }
    }

    // Decodes an obfuscated string by XOR-ing each char with a position-dependent key
    private static String decodeString(String s) {
        StringBuilder sb = new StringBuilder();
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            // Each char is transformed by its position modulo 4, and every fourth char is bitwise
            // complemented; the char cast keeps only the low 16 bits of the int result.
            switch (i % 4) {
                case 0:
                    sb.append((char) (chars[i] ^ 0x446bb));
                    break;
                case 1:
                    sb.append((char) (chars[i] ^ 0x587e0764));
                    break;
                case 2:
                    sb.append((char) (chars[i] ^ 0xb7240941));
                    break;
                default:
                    sb.append((char) ~chars[i]);
            }
        }
        return sb.toString();
    }

    //这个类可以保证线程方法在捕获异常的同时，也能够捕获当前的堆栈
    public static class SafeRunnable implements Runnable {
        /**
         * The trace is captured on the creating thread, not on the worker thread.
         */
        private final String threadName;
        private final String stackTrace;
        private final Runnable task;

        public SafeRunnable(Runnable task, String threadName) {
            this.task = task;
            this.threadName = threadName;
            // The exception is never thrown; it exists only so that its stack shows who
            // constructed this wrapper, which is usually the caller of startThread.
            RuntimeException e = new RuntimeException(decodeString("").intern());
            stackTrace = Log.getStackTraceString(e);
        }

        @Override
        public void run() {
            try {
                task.run();
            } catch (Exception e) {
                e.printStackTrace();
                StringBuilder sb = new StringBuilder();
                sb.append(decodeString("").intern()).append(threadName).append(decodeString("").intern()).append(stackTrace);
                LogHelper.debugWithError(decodeString("").intern(), sb.toString(), e);
            }
        }

        /**
         * Same shape as the outer decodeString but with its own per-position keys, so the two are
         * not interchangeable.
         */
        private static String decodeString(String s) {
            StringBuilder sb = new StringBuilder();
            char[] chars = s.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                switch (i % 4) {
                    case 0:
                        sb.append((char) (chars[i] ^ 0x2df96));
                        break;
                    case 1:
                        sb.append((char) (chars[i] ^ 0x56ccd501));
                        break;
                    case 2:
                        sb.append((char) (chars[i] ^ 0xe287ae4d));
                        break;
                    default:
                        sb.append((char) ~chars[i]);
                }
            }
            return sb.toString();
        }
    }

}
