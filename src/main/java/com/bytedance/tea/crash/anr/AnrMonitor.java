/*
 * Detects application-not-responding events and turns them into stored, uploaded crash reports.
 * The constructor requires an Application context, loads the start time of the last accepted ANR
 * from shared preferences and initialises LooperMonitor. start() then attaches an AnrFileObserver
 * below API 21 or an AnrHookListener otherwise, each given this monitor. reportAnr gathers looper
 * records, pending messages, stack info and ANR text, and for type 200 tries to replace the stack
 * info with a thread stack parsed from a trace file. lastAnrTime is shared between trace parses
 * and persisted, so an ANR starting within 20 seconds of the last accepted one is dropped, even
 * after a restart.
 */
package com.bytedance.tea.crash.anr;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import app.looper.monitor.AnrFileObserver;
import app.looper.monitor.AnrHookListener;
import app.looper.monitor.DeviceInfoProvider;
import app.looper.monitor.LooperMonitor;
import app.crash.CrashListener;
import app.crash.ProcUtil;
import app.crash.IoUtil;
import app.crash.Logger;
import app.crash.ThrowableConverter;
import app.crash.CrashContext;
import app.crash.ErrorType;
import app.crash2.ReportBuilder;
import com.bytedance.tea.crash.storage.monitor.CrashStore;
import com.bytedance.tea.crash.upload.UploadManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnrMonitor {

    /**
     * Set only at the end of start(), so a second call returns before creating another observer or
     * listener.
     */
    private volatile boolean started = false;
    private final Context appContext;
    private AnrFileObserver fileObserver;
    private AnrHookListener hookListener;
    /**
     * Start time in milliseconds of the last ANR accepted by parseTraceFile; 0 means none yet,
     * which turns the 20-second check off.
     */
    private volatile long lastAnrTime;
    private final SharedPreferences prefs;

    /**
     * Passed to DeviceInfoProvider.getStackInfo in reportAnr; being static, it applies to every
     * instance.
     */
    public static volatile boolean enabled = true;

    /**
     * Builds the result char by char, picking the operation by index mod 4: XOR with one of three
     * constants for positions 0 to 2, bitwise complement for position 3; the char cast keeps only
     * the low 16 bits.
     */
    private static String decryptString(String value) {
        StringBuilder builder = new StringBuilder();
        final char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0: {
                    builder.append((char) (chars[i] ^ 0x45d43));
                    break;
                }
                case 1: {
                    builder.append((char) (chars[i] ^ 0x5880b9a8));
                    break;
                }
                case 2: {
                    builder.append((char) (chars[i] ^ 0xba70233a));
                    break;
                }
                default: {
                    builder.append((char) (~chars[i]));
                    break;
                }
            }
        }
        return builder.toString();
    }

    /**
     * Rejecting anything but an Application keeps the stored context valid for the whole process.
     */
    public AnrMonitor(Context context) {
        if (context == null || !(context instanceof Application)) {
            throw new IllegalArgumentException(decryptString("").intern());
        }
        appContext = context;
        prefs = context.getSharedPreferences(decryptString("").intern(), 0);
        lastAnrTime = prefs.getLong(decryptString("").intern(), 0);
        // Initialised here, before start(), so reportAnr can later snapshot its records and
        // messages.
        LooperMonitor.init(100, 100);
    }

    /**
     * Collects consecutive non-blank lines, each followed by a separator, and stops at the first
     * blank line or end of stream, consuming that blank line; a null reader gives null and an
     * immediate blank line gives an empty string.
     */
    private String readBlock(BufferedReader bufferedReader) throws IOException {
        if (bufferedReader == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        while (true) {
            String nextLine = bufferedReader.readLine();
            if (nextLine != null && nextLine.trim().length() > 0) {
                builder.append(nextLine);
                builder.append(decryptString("").intern());
            } else {
                return builder.toString();
            }
        }
    }

    private static void notifyListeners(String log) {
        for (CrashListener listener : CrashContext.getRegistry().getReportHandlers()) {
            listener.onCrashReport(ErrorType.ANR, log, null);
        }
    }

    /**
     * Reads forward until a line fully matches (matches(), not find()) one of the patterns, tried
     * in argument order, and returns the pattern with the line so callers can tell which matched
     * by identity. Lines before the match are consumed; null or empty patterns, end of stream or
     * any read error give null.
     */
    private Object[] findMatchingLine(BufferedReader reader, Pattern... matchPatterns) throws IOException {
        if (reader != null && matchPatterns != null && matchPatterns.length > 0) {
            try {
                while (true) {
                    String line = reader.readLine();
                    if (line == null) {
                        break;
                    }
                    int length = matchPatterns.length;
                    int i = 0;
                    while (true) {
                        if (i < length) {
                            Pattern pattern = matchPatterns[i];
                            if (pattern.matcher(line).matches()) {
                                return new Object[]{pattern, line};
                            }
                            i++;
                        } else {
                            break;
                        }
                    }
                }
            } catch (Throwable th) {
                // a read failure ends the search
            }
        }
        return null;
    }

    /**
     * Returns null for an empty path, a missing or unreadable file, a missing header or process
     * line, a pid or name mismatch, a repeat within 20 seconds, no matching thread, or any parse
     * exception.
     */
    public JSONObject parseTraceFile(String traceFile, int pid, String processName) {
        boolean success = false;
        BufferedReader reader = null;
        String split = decryptString("").intern();
        if (TextUtils.isEmpty(traceFile)) {
            return null;
        }
        File f = new File(traceFile);
        if (!f.exists() || !f.canRead()) {
            return null;
        }
        try {
            reader = new BufferedReader(new FileReader(f));
            Pattern headerPattern = Pattern.compile(decryptString("").intern());
            Pattern blockEndPattern = Pattern.compile(decryptString("").intern());
            Pattern processNamePattern = Pattern.compile(decryptString("").intern());
            Pattern threadPattern = Pattern.compile(decryptString("").intern());
            SimpleDateFormat sdf = new SimpleDateFormat(decryptString("").intern(), Locale.US);
            // The reader only moves forward, so the process-name line is looked for only after the
            // header.
            Object[] headerMatch = findMatchingLine(reader, headerPattern);
            if (headerMatch == null) {
                IoUtil.close(reader);
                return null;
            }
            // Pid is token 2 and the time is tokens 4 and 5 of the header; a shorter header throws
            // an index exception, caught below as null.
            long anrPid = Long.parseLong(headerMatch[1].toString().split(split)[2]);
            long anrStartTime = sdf.parse(headerMatch[1].toString().split(split)[4] + decryptString("").intern() + headerMatch[1].toString().split(split)[5]).getTime();
            Object[] infoMatch = findMatchingLine(reader, processNamePattern);
            if (infoMatch == null) {
                IoUtil.close(reader);
                return null;
            }
            String anrProcName = infoMatch[1].toString().split(split)[2];
            // Process names compare ignoring case; the pid must be exact.
            if (anrPid != pid || !anrProcName.equalsIgnoreCase(processName)) {
                IoUtil.close(reader);
                return null;
            }
            // skip an ANR reported within 20 seconds of the last one
            if (lastAnrTime != 0 && Math.abs(lastAnrTime - anrStartTime) < 20000) {
                IoUtil.close(reader);
                return null;
            }
            // Recorded before any thread is found, so a parse that later fails still suppresses
            // ANRs within the next 20 seconds.
            lastAnrTime = anrStartTime;
            if (prefs != null) {
                prefs.edit().putLong(decryptString("").intern(), lastAnrTime).apply();
            }
            JSONObject firstTier = new JSONObject();
            firstTier.put(decryptString("").intern(), anrStartTime);
            strack:
            while (true) {
                // The block-end pattern stops the scan when reached before another thread header,
                // keeping the search inside this section.
                Object[] threadInfo = findMatchingLine(reader, blockEndPattern, threadPattern);
                if (threadInfo == null || threadInfo[0] != threadPattern) {
                    break;
                }
                String threadName = "";
                String threadIndex = "";
                int threadId = -1;
                Matcher nameMatcher = Pattern.compile(decryptString("").intern()).matcher(threadInfo[1].toString());
                if (nameMatcher.find()) {
                    // Keeps the first match minus its first and last characters.
                    threadName = nameMatcher.group().substring(1, nameMatcher.group().length() - 1);
                }
                Matcher idMatcher = Pattern.compile(decryptString("").intern()).matcher(threadInfo[1].toString());
                if (idMatcher.find()) {
                    threadIndex = idMatcher.group();
                    // Id is the digits after the first separator in the match; a non-number throws
                    // and the whole parse returns null.
                    threadId = Integer.parseInt(threadIndex.substring(threadIndex.indexOf(decryptString("").intern()) + 1));
                }
                // Consuming the stack lines makes the next search resume after this thread's
                // block.
                String threadStacks = readBlock(reader);
                // Only the first thread with an id, a non-empty stack and a name equal to the
                // fixed name ignoring case is taken.
                if (threadId != -1 && !TextUtils.isEmpty(threadName) && !TextUtils.isEmpty(threadStacks) && threadName.equalsIgnoreCase(decryptString("").intern())) {
                    firstTier.put(decryptString("").intern(), threadStacks);
                    success = true;
                    break strack;
                }
            }
            if (!success) {
                IoUtil.close(reader);
                return null;
            }
            firstTier.put(decryptString("").intern(), 1);
            IoUtil.close(reader);
            return firstTier;
        } catch (Exception e) {
            e.printStackTrace();
            IoUtil.close(reader);
            return null;
        } catch (Throwable th) {
            IoUtil.close(reader);
            throw th;
        }
    }

    public void start() {
        if (started) {
            return;
        }
        // older platforms watch the trace file directly
        if (Build.VERSION.SDK_INT < 21) {
            // Below API 21 a file observer is started at once; on newer platforms the listener is
            // only constructed here.
            this.fileObserver = new AnrFileObserver(this, decryptString("").intern(), 8);
            this.fileObserver.startWatching();
        } else {
            this.hookListener = new AnrHookListener(this);
        }
        started = true;
    }

    /**
     * Returns false only when the ANR text is empty; otherwise true, even if no report was built
     * or sending failed.
     */
    public boolean reportAnr(int anrType, String anrState, int anrTimeout) {
        JSONArray looperRecords = LooperMonitor.snapshotRecords();
        // One uptime value feeds both buildReport and snapshotMessages so they describe the same
        // moment.
        long uptimeMillis = SystemClock.uptimeMillis();
        JSONObject records = LooperMonitor.buildReport(uptimeMillis);
        JSONArray pendingMessages = LooperMonitor.snapshotMessages(100, uptimeMillis);
        JSONObject jsonReport;
        try {
            jsonReport = DeviceInfoProvider.getStackInfo(enabled);
        } catch (JSONException e) {
            e.printStackTrace();
            jsonReport = null;
        }
        String rawReport = DeviceInfoProvider.getAnrInfo(this.appContext, anrTimeout);
        if (TextUtils.isEmpty(rawReport)) {
            return false;
        }
        // For type 200, anrState is read as the trace file path, checked against this process's
        // pid and package name; the parsed result replaces the stack info only when non-empty.
        if (anrType == 200) {
            JSONObject traceReport = parseTraceFile(anrState, android.os.Process.myPid(), this.appContext.getPackageName());
            if (traceReport != null && traceReport.length() > 0) {
                jsonReport = traceReport;
            }
        }
        // Nothing is stored, uploaded or sent to listeners without a non-empty report.
        if (jsonReport != null && jsonReport.length() > 0) {
            try {
                jsonReport.put(decryptString("").intern(), android.os.Process.myPid());
                jsonReport.put(decryptString("").intern(), this.appContext.getPackageName());
                jsonReport.put(decryptString("").intern(), 0);
                ReportBuilder builder = new ReportBuilder(new JSONObject());
                builder.put(decryptString("").intern(), jsonReport.toString());
                builder.put(decryptString("").intern(), 1);
                builder.put(decryptString("").intern(), System.currentTimeMillis());
                builder.put(decryptString("").intern(), decryptString("").intern());
                builder.put(decryptString("").intern(), looperRecords);
                builder.put(decryptString("").intern(), records);
                builder.put(decryptString("").intern(), pendingMessages);
                builder.put(decryptString("").intern(), System.currentTimeMillis());
                builder.put(decryptString("").intern(), System.currentTimeMillis());
                builder.put(decryptString("").intern(), rawReport);
                builder.put(decryptString("").intern(), ThrowableConverter.convert(null));
                CrashStore instance = CrashStore.getInstance();
                // The store builds the final report first; the crash is then recorded for the
                // process, the report uploaded, and listeners get the raw ANR text.
                ReportBuilder report = instance.createReport(ErrorType.ANR, builder);
                ProcUtil.recordCrash(this.appContext, ErrorType.ANR.getName(), null);
                UploadManager.getInstance().upload(report.getJson());
                notifyListeners(rawReport);
            } catch (Throwable th) {
                // Any failure while building or sending is only logged, and the method still
                // returns true.
                Logger.logWarning(th);
            }
        }
        return true;
    }

}
