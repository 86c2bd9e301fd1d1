package com.bytedance.sdk.openadsdk.core.video.download.storage;

import android.content.Context;

import java.io.File;

/** Where pre-downloaded ad videos lie: a folder of the app's cache, one file per name, and its download temp file. */
public class VideoCacheFiles {
    public static File getCacheDir(Context context) {
        File dir = new File(context.getCacheDir(), "ad_video_cache");
        dir.mkdirs();
        return dir;
    }

    public static File getCacheFile(Context context, String fileName) {
        return new File(getCacheDir(context), fileName);
    }

    public static File getTempFile(Context context, String fileName) {
        return new File(getCacheDir(context), fileName + ".temp");
    }
}
