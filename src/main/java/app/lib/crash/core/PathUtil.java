package app.lib.crash.core;

import android.content.Context;

import java.io.File;

/**
 * Folders of the crash SDK under the app's files dir.
 */
public final class PathUtil {

    public static File getLogDir(Context context) {
        return dir(context, "crash_logs");
    }

    public static File getTempDir(Context context) {
        return dir(context, "crash_temp");
    }

    private static File dir(Context context, String name) {
        File dir = new File(context.getFilesDir(), name);
        dir.mkdirs();
        return dir;
    }
}
