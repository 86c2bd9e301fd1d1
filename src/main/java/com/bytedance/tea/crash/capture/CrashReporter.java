/*
 * Handles a captured Java crash by building a report from the start time, thread and throwable,
 * and recording process info tagged with the Java error type and the current thread's name. It
 * then lets the crash store produce the final report and hands that report's JSON to the upload
 * manager singleton. All of these steps run in sequence inside onCrash.
 */
package com.bytedance.tea.crash.capture;

import android.content.Context;

import com.bytedance.tea.crash.storage.monitor.CrashStore;
import com.bytedance.tea.crash.upload.UploadManager;

import app.crash.ErrorType;
import app.crash.ProcUtil;
import app.crash2.ReportBuilder;
import app.crash3.CrashCallback;

/**
 * Handles a captured Java crash: builds the crash report, records the process info
 * and hands the report over for upload.
 */
public class CrashReporter implements CrashCallback {
    /**
     * Set once by the constructor and passed to both the report builder and the process info call.
     */
    private Context context;

    public CrashReporter(Context context) {
        this.context = context;
    }

    @Override
    public void onCrash(long startTime, Thread thread, Throwable throwable) {
        ReportBuilder reportBuilder = ReportBuilder.createCrashReport(startTime, context, thread, throwable);

        // Takes the name of the thread running this callback, which need not be the crashed thread
        // passed in as a parameter.
        ProcUtil.setProcessInfo(context, ErrorType.JAVA.getTypeName(), Thread.currentThread().getName());

        // The store's result replaces the builder, so the upload sends whatever the store returns.
        reportBuilder = CrashStore.getInstance().createReport(ErrorType.JAVA, reportBuilder);

        UploadManager.getInstance().upload(reportBuilder.getJson());
    }

    /**
     * Builds a string of the same length as its input: character i is XORed with one of four
     * values chosen by i % 4, and the (char) casts keep only each constant's low 16 bits.
     */
    private static String decodeString17(String string) {
        StringBuilder sb = new StringBuilder();
        final char[] chars = string.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4){
                case 0:{
                    sb.append(((char)(chars[i] ^ (char) 0x4049f)));
                    break;
                }
                case 1:{
                    sb.append(((char)(chars[i] ^ (char) 0x586338e9)));
                    break;
                }
                case 2:{
                    sb.append(((char)(chars[i] ^ (char) 0x50fb06ba)));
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

    /**
     * Returns true for any throwable, including null.
     */
    @Override
    public boolean shouldCapture(Throwable throwable) {
        return true;
    }
}
