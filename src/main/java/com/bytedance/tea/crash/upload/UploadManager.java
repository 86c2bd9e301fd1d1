/*
 * Writes each report as UTF-8 JSON to a new file in the log folder, named by the current time in
 * milliseconds, then asks CrashUploadService to send the stored reports.
 */
package com.bytedance.tea.crash.upload;

import android.content.Context;
import android.content.Intent;

import app.crash.CrashContext;
import app.crash.IoUtil;
import app.crash.Logger;
import app.lib.crash.core.PathUtil;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Stores a report in the log folder and starts CrashUploadService, which sends the stored reports.
 */
public final class UploadManager {

    // Setting: address of the crash server.
    public static final String URL_PROPERTY = "crash.upload.url";

    private static final UploadManager INSTANCE = new UploadManager();

    public static UploadManager getInstance() {
        return INSTANCE;
    }

    public static String getUploadUrl() {
        // An empty string when the property is not set.
        return System.getProperty(URL_PROPERTY, "");
    }

    public void upload(JSONObject report) {
        if (report == null) {
            return;
        }
        Context context = CrashContext.getAppContext();
        FileOutputStream out = null;
        try {
            File file = new File(PathUtil.getLogDir(context), System.currentTimeMillis() + ".json");
            out = new FileOutputStream(file);
            out.write(report.toString().getBytes("UTF-8"));
        } catch (Throwable t) {
            // A failed write is logged and returns before the service is started; finally still
            // closes the stream.
            Logger.logWarning(t);
            return;
        } finally {
            IoUtil.closeQuietly(out);
        }
        try {
            // A failed service start is only logged, and the written file stays in the folder.
            context.startService(new Intent(context, CrashUploadService.class));
        } catch (Throwable t) {
            Logger.logWarning(t);
        }
    }
}
