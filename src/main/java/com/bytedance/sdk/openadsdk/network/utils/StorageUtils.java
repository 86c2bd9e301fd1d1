package com.bytedance.sdk.openadsdk.network.utils;

import android.content.Context;
import android.os.Environment;

import com.bytedance.sdk.openadsdk.core.AppContextProvider;

import java.io.File;

/** Where the video cache may live: the app's cache folder on shared storage. */
public final class StorageUtils {
    private StorageUtils() {
    }

    public static boolean isStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** The app's cache folder on shared storage, or its own cache folder when there is none. */
    public static File getAppCacheDir() {
        Context context = AppContextProvider.getContext();
        File dir = context.getExternalCacheDir();
        return dir != null ? dir : context.getCacheDir();
    }

    public static File getCustomDir(File parent, String name) {
        File dir = new File(parent, name);
        dir.mkdirs();
        return dir;
    }
}
