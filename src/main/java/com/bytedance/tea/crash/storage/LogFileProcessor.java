/*
 * Sends stored crash log files from the log directory and keeps the temporary directory trimmed.
 * process always runs the daily cleanup, which stores its last run time in private shared
 * preferences. Only when flush is true does it walk the log files, at most 50 per call in
 * descending path order. For each file it deletes the file if the cache marks it, or otherwise
 * reads it into a report item, adds a field to its extra JSON and sends it by the item's type.
 * Sent files are deleted, and any file that cannot be deleted has its path saved to the cache.
 */
package com.bytedance.tea.crash.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import app.crash.ErrorType;
import app.crash.Logger;
import app.lib.crash.core.PathUtil;
import app.crash.ProcUtil;
import app.lib.crash.core.cache.CacheManager;
import app.cache.model.CacheEntry;
import app.network.NetworkTypes;
import app.crash2.ReportItem;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.Collections;

import org.json.JSONObject;

public final class LogFileProcessor {
    private Context context;

    public LogFileProcessor(Context context) {
        this.context = context;
    }

    /**
     * Returns null for null JSON, an empty name or a name matching none of the prefixes. For the
     * third prefix, the first flag is checked before the second, so a log with both flags equal to
     * 1 is OOM.
     */
    private ErrorType resolveCategory(String logName, JSONObject logJson) {
        if (logJson == null || TextUtils.isEmpty(logName)) {
            return null;
        }
        if (logName.startsWith(decodeString("").intern()))
            return ErrorType.NATIVE;
        if (logName.startsWith(decodeString("").intern()))
            return ErrorType.ANR;
        if (logName.startsWith(decodeString("").intern())) {
            if (logJson.optInt(decodeString("").intern()) == 1)
                return ErrorType.OOM;
            if (logJson.optInt(decodeString("").intern()) == 1)
                return ErrorType.JAVA;
        }
        return null;
    }

    /**
     * A missing key reads as -1, so the first call only stamps the current time and deletes
     * nothing. A later call deletes the temp dir once more than 86,400,000 ms have passed; for
     * example, stamped at 0 and called at 90,000,000, it deletes and re-stamps.
     */
    private void cleanExpiredFiles() {
        String key = decodeString("").intern();
        try {
            SharedPreferences prefs = context.getSharedPreferences(decodeString("").intern(), Context.MODE_PRIVATE);
            long lastCleanTime = prefs.getLong(key, -1);
            if (lastCleanTime < 0) {
                prefs.edit().putLong(key, System.currentTimeMillis()).apply();
            } else if (System.currentTimeMillis() - lastCleanTime > 24 * 60 * 60 * 1000) {
                //Every 24 hours delete temporal dir:
                ProcUtil.deleteFile(PathUtil.getTempDir(context));
                prefs.edit().putLong(key, System.currentTimeMillis()).apply();
            }
        } catch (Exception e) {
            // Any failure from preferences or deletion is printed and swallowed, so process still
            // goes on to the file pass.
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the directory does not exist. File.listFiles can also return null, for
     * example when the path is not a directory, so callers must check. An empty suffix lists every
     * entry unfiltered.
     */
    @Nullable
    private File[] listLogFiles(File directory, String suffix) {
        if (!directory.exists()) {
            return null;
        }
        if (TextUtils.isEmpty(suffix)) {
            return directory.listFiles();
        } else {
            return directory.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    return name != null && name.endsWith(decodeString("").intern());
                }

                // Uses the same per-character XOR scheme as the outer helper, with its own four
                // values.
                private static String decodeString(String string) {
                    StringBuilder sb = new StringBuilder();
                    final char[] chars = string.toCharArray();
                    for (int i = 0; i < chars.length; i++) {
                        switch (i % 4){
                            case 0:{
                                sb.append(((char)(chars[i] ^ (char) 0x1d4f6)));
                                break;
                            }
                            case 1:{
                                sb.append(((char)(chars[i] ^ (char) 0x56749a40)));
                                break;
                            }
                            case 2:{
                                sb.append(((char)(chars[i] ^ (char) 0xa8a73abe)));
                                break;
                            }
                            default:{
                                sb.append(((char)(chars[i] ^ 0xFFFF)));
                                break;
                            }
                        }
                    }
                    return sb.toString();
                }
            });
        }
    }

    private void processLogFiles() {

        File[] files = listLogFiles(PathUtil.getLogDir(context), decodeString("").intern());
        if (files == null) {
            return;
        }
        // Process the files in reverse name order:
        Arrays.sort(files, Collections.<File>reverseOrder());

        for (int i = 0; i < files.length && i < 50; i++) {
            File file = files[i];
            try {
                String filePath = file.getAbsolutePath();
                // Paths the cache flags are deleted without being sent.
                if (CacheManager.getInstance().shouldSkip(filePath)) {
                    ProcUtil.deleteFile(file);
                    continue;
                }
                ReportItem item = ProcUtil.readReport(filePath);
                if (item != null && item.getExtra() != null) {
                    JSONObject logJson = item.getExtra();
                    resolveCategory(file.getName(), logJson);

                    // logJson is the same object as the item's extra, so this added field is part
                    // of the string sent below.
                    item.getExtra().put(decodeString("").intern(), decodeString("").intern());
                    // The file is removed only after a successful send; a failed send leaves it in
                    // place for a later pass.
                    if (NetworkTypes.send(item.getType(), logJson.toString(), item.isEnabled()).isSuccess()) {
                        if (!ProcUtil.deleteFile(file)) {
                            // The path goes into the same cache that shouldSkip consults above.
                            CacheManager.getInstance().save(CacheEntry.create(file.getAbsolutePath()));
                        }
                    }
                }
            } catch (Exception e) {
                // A failure on one file is logged, and the loop moves on to the next.
                Logger.logWarning(e);
            }

        }
    }

    /**
     * Cleanup runs on every call; log files are sent only when flush is true.
     */
    public void process(boolean flush) {
        cleanExpiredFiles();

        if (flush) {
            processLogFiles();
        }
    }

    /**
     * Character i of the input is XORed with one of four values picked by i % 4, and the (char)
     * casts keep only each constant's low 16 bits.
     */
    private static String decodeString(String string) {
        StringBuilder sb = new StringBuilder();
        final char[] chars = string.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4){
                case 0:{
                    sb.append(((char)(chars[i] ^ (char) 0x2fbab)));
                    break;
                }
                case 1:{
                    sb.append(((char)(chars[i] ^ (char) 0x56d99427)));
                    break;
                }
                case 2:{
                    sb.append(((char)(chars[i] ^ (char) 0x1430d351)));
                    break;
                }
                default:{
                    sb.append(((char)(chars[i] ^ 0xFFFF)));
                    break;
                }
            }
        }
        return sb.toString();
    }
}
