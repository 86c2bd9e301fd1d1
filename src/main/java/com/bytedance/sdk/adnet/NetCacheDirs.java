/*
 * Returns the "adnet" folder under the app cache, creating it if needed; mkdirs' result is
 * ignored.
 */
package com.bytedance.sdk.adnet;

import android.content.Context;

import java.io.File;

/** Cache folder of the network stack. */
public final class NetCacheDirs {
    private NetCacheDirs() {
    }

    public static File getCacheDir(Context context) {
        File dir = new File(context.getCacheDir(), "adnet");
        dir.mkdirs();
        return dir;
    }
}
