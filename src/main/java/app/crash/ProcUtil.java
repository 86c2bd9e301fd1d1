/*
 * File helpers for the crash reporter: parsing /proc stat lines, writing a marker of the last
 * crash, deleting file trees, and reading stored reports into ReportItem objects. readStatFields
 * and readReport catch every Throwable, log it and return null, so callers have to check for null.
 */
package app.crash;

import android.content.Context;

import app.crash2.ReportItem;
import app.lib.crash.core.PathUtil;

import com.bytedance.tea.crash.upload.UploadManager;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileInputStream;
import java.io.ByteArrayOutputStream;

/**
 * Files of the crash SDK: /proc stat fields, the crash marker, stored reports.
 */
public final class ProcUtil {

    // Fields after "(comm)" of a /proc/<pid>/stat line: [0] state ... [11] utime, [12] stime.
    public static String[] readStatFields(String path) {
        try {
            String line = readText(new File(path)).trim();
            // The split starts after the last ')' because the command name in parentheses may
            // itself hold spaces or ')'. For example, "12 (my app) S 1 ..." gives ["S", "1", ...].
            int end = line.lastIndexOf(')');
            return line.substring(end + 1).trim().split("\\s+");
        } catch (Throwable t) {
            Logger.logWarning(t);
            return null;
        }
    }

    // Leaves a marker of the last crash (type, thread, time) in the temp dir.
    public static void setProcessInfo(Context context, String type, String threadName) {
        FileOutputStream out = null;
        try {
            // Each crash overwrites the marker, so only the last one is kept; its three lines are
            // the type, the thread name and the epoch milliseconds.
            out = new FileOutputStream(new File(PathUtil.getTempDir(context), "last_crash"));
            out.write((type + "\n" + threadName + "\n" + System.currentTimeMillis()).getBytes("UTF-8"));
        } catch (Throwable t) {
            Logger.logWarning(t);
        } finally {
            IoUtil.closeQuietly(out);
        }
    }

    public static void recordCrash(Context context, String type, String threadName) {
        setProcessInfo(context, type, threadName);
    }

    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return true;
        }
        // listFiles gives null for a plain file, so a file goes straight to delete. A directory is
        // emptied first because delete fails on one that is not empty. Failures on children are
        // ignored and only the top-level delete's result is returned.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete();
    }

    // A report file written by UploadManager: the report JSON, sent to the upload address.
    public static ReportItem readReport(String path) {
        try {
            ReportItem item = new ReportItem();
            item.setType(UploadManager.getUploadUrl());
            item.setExtra(new JSONObject(readText(new File(path))));
            item.setEnabled(false);
            return item;
        } catch (Throwable t) {
            Logger.logWarning(t);
            return null;
        }
    }

    private static String readText(File file) throws Exception {
        FileInputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // The loop ends when read returns -1 at the end of the file.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            // The whole file is decoded as UTF-8 in one go, so a multibyte character split across
            // two buffer reads stays intact.
            return out.toString("UTF-8");
        } finally {
            IoUtil.closeQuietly(in);
        }
    }
}
