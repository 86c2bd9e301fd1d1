package app.startup;

import android.content.Context;

import app.lib.crash.core.PathUtil;

/**
 * Start-up step of the crash SDK: makes its folders.
 */
public final class StartupManager {

    private static final StartupManager INSTANCE = new StartupManager();

    public static StartupManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        PathUtil.getLogDir(context);
        PathUtil.getTempDir(context);
    }
}
