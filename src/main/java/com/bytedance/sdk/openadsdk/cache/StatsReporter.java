/*
 * Queues ad stat reports on a scheduled executor and holds each one back while
 * AppUtils.shouldWait() is true, giving up on the wait after a bounded delay. scheduleReport wraps
 * the ad model and tag in a ReportTask and schedules a ReportTrigger right away. The trigger calls
 * back into retryTask, which either reschedules through handleTask or hands the task to the thread
 * pool. A task sent on without waiting is marked needsRecord true; one sent after the delay limit
 * is marked false. ReportTask.run picks its report call by that mark, and by persist, and may save
 * the ad material through AdSwitchUtils.
 */
package com.bytedance.sdk.openadsdk.cache;

import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.core.AppContextProvider;
import com.bytedance.sdk.openadsdk.core.config.AdMaterial;
import com.bytedance.sdk.openadsdk.utils.AdSwitchUtils;
import com.bytedance.sdk.openadsdk.utils.AppUtils;
import com.bytedance.sdk.openadsdk.utils.Logger;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class StatsReporter {

    /**
     * volatile makes the double-checked lock in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile StatsReporter instance;

    private Map<String, Object> extraParams;

    private ReportConfig config;

    private StatsReporter() {
        this.config = ReportConfig.create();
    }

    /**
     * Reached only from a ReportTrigger, so every check of shouldWait runs on the scheduled
     * executor.
     */
    private void retryTask(ReportTask reportTask) {
        if (reportTask == null) {
            return;
        }
        if (AppUtils.shouldWait()) {
            handleTask(reportTask);
        } else {
            reportTask(reportTask.setNeedsRecord(true));
        }
    }

    private void reportTask(ReportTask reportTask) {
        if (reportTask == null) {
            return;
        }
        // Moves the actual report off the scheduler thread onto the general pool, so scheduled
        // triggers are not blocked by it.
        com.bytedance.sdk.openadsdk.executor.ThreadPool.execute(reportTask, 5);
    }

    public static StatsReporter getInstance() {
        if (instance == null) {
            synchronized (StatsReporter.class) {
                if (instance == null) {
                    instance = new StatsReporter();
                }
            }
        }
        return instance;
    }

    /**
     * The timestamp is written before the JSON check, so a null JSON still updates it while the
     * stored material and tag stay unchanged.
     */
    private static void persistRecord(AdMaterial adModel, String str) {
        if (adModel == null || TextUtils.isEmpty(str)) {
            return;
        }

        AdSwitchUtils.setTimestamp(System.currentTimeMillis());
        JSONObject jSONObject = adModel.toJsonObject();
        if (jSONObject == null) {
            return;
        }
        AdSwitchUtils.setMaterialJson(jSONObject.toString());
        AdSwitchUtils.setTag(str);
    }

    /**
     * The delay is zero, so the first shouldWait check happens as soon as the scheduler picks the
     * trigger up.
     */
    public void scheduleReport(AdMaterial adModel, String str, boolean z) {
        ReportTask task = ReportTask.create(adModel, str, this.extraParams, z);
        com.bytedance.sdk.openadsdk.executor.ThreadPool.getScheduledExecutor().schedule(new ReportTrigger(ReportTrigger.TRIGGER_AGAIN, task), 0, TimeUnit.MILLISECONDS);
    }

    private void handleTask(ReportTask reportTask) {
        if (reportTask == null) {
            return;
        }

        reportTask.incrementAttempts();
        int attemptCount = reportTask.getAttemptCount();
        // With delayMs 500 and maxDelayMs 5000, attempts 1 to 10 each reschedule, since 10 × 500 =
        // 5000 is not greater than 5000. Attempt 11 gives 5500, so the task runs about 5 seconds
        // after the first trigger.
        if (attemptCount * config.delayMs > config.maxDelayMs) { // 超过重试次数
            reportTask(reportTask.setNeedsRecord(false));
            return;
        }
        // Each retry reuses the same task object, so its attempt count carries over from one retry
        // to the next.
        com.bytedance.sdk.openadsdk.executor.ThreadPool.getScheduledExecutor().schedule(new ReportTrigger(ReportTrigger.TRIGGER_AGAIN, reportTask), config.delayMs, TimeUnit.MILLISECONDS);
    }

    // Decodes an obfuscated string constant.
    private static String decodeReporterString(String s) {
        // Positional decoder like the others in this file: index modulo 4 picks one of three XOR
        // constants or a complement.
        char[] ch = s.toCharArray();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < ch.length; i++) {
            switch (i % 4) {
                case 0:
                    sb.append((char) (ch[i] ^ 0x29e33));
                    break;
                case 1:
                    sb.append((char) (ch[i] ^ 0x56bb9724));
                    break;
                case 2:
                    sb.append((char) (ch[i] ^ 0xabc25726));
                    break;
                default:
                    sb.append((char) (~ch[i]));
                    break;
            }
        }
        return sb.toString();
    }

    /**
     * Fixed values from the constructor give the retry step and the ceiling that handleTask
     * compares against.
     */
    public static class ReportConfig {
        public int delayMs;
        public int maxDelayMs;

        public ReportConfig() {
            delayMs = 500;
            maxDelayMs = 5000;
        }

        public static ReportConfig create() {
            return new ReportConfig();
        }

        // Decodes an obfuscated string constant.
        private static String decodeConfigString(String s) {
            char[] ch = s.toCharArray();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < ch.length; i++) {
                switch (i % 4) {
                    case 0:
                        sb.append((char) (ch[i] ^ 0x41d65));
                        break;
                    case 1:
                        sb.append((char) (ch[i] ^ 0x5865fee4));
                        break;
                    case 2:
                        sb.append((char) (ch[i] ^ 0x781f2c1c));
                        break;
                    default:
                        sb.append((char) (~ch[i]));
                        break;
                }
            }
            return sb.toString();
        }
    }

    public static class ReportTask implements Serializable, Runnable {
        public String tag;
        public Map<String, Object> extras;
        public AdMaterial adModel;
        public boolean persist;
        /**
         * Atomic because scheduler and pool threads may update and read the task in turn.
         */
        public final AtomicInteger attemptCount = new AtomicInteger(0);
        public final AtomicBoolean needsRecord = new AtomicBoolean(false);

        public ReportTask() {
        }

        /**
         * extras is stored as passed, so later changes to that map are visible when the task runs.
         */
        public ReportTask(AdMaterial adModel, String tag, Map<String, Object> extras, boolean persist) {
            this.adModel = adModel;
            this.tag = tag;
            this.extras = extras;
            this.persist = persist;
        }

        public static ReportTask create(AdMaterial adModel, String tag, Map<String, Object> extras, boolean persist) {
            return new ReportTask(adModel, tag, extras, persist);
        }

        public void incrementAttempts() {
            attemptCount.incrementAndGet();
        }

        public int getAttemptCount() {
            return attemptCount.get();
        }

        public ReportTask setNeedsRecord(boolean value) {
            needsRecord.set(value);
            return this;
        }

        /**
         * Runs on the thread pool; any missing model or tag ends the run with only a log line.
         */
        @Override
        public void run() {
            if (adModel == null || TextUtils.isEmpty(tag) || needsRecord == null) {
                Logger.log(decodeString("").intern());
                return;
            }

            // Persist tasks report with a message chosen by needsRecord and never save a record.
            if (persist) {
                String message1 = decodeString("").intern()
                        + needsRecord.get();
                Logger.logWithTag(decodeString("").intern(), message1);
                String msg4 = needsRecord.get()
                        ? decodeString("").intern()
                        : decodeString("").intern();
                EventReporter.report(AppContextProvider.getContext(), adModel, tag, msg4);
            } else {
                String msg2 = needsRecord.get()
                        ? decodeString("").intern()
                        : decodeString("").intern();
                EventReporter.reportOptionalParams(AppContextProvider.getContext(), adModel, tag, msg2, extras);
                // The record is saved only when the report went out without waiting, that is, when
                // shouldWait was false.
                if (needsRecord != null && needsRecord.get() && adModel != null) {
                    StatsReporter.saveRecord(adModel, tag);
                }
            }
        }

        // Decodes an obfuscated string constant.
        private static String decodeString(String s) {
            char[] ch = s.toCharArray();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < ch.length; i++) {
                switch (i % 4) {
                    case 0:
                        sb.append((char) (ch[i] ^ 0x4F5E6));
                        break;
                    case 1:
                        sb.append((char) (ch[i] ^ 0x59E091D5));
                        break;
                    case 2:
                        sb.append((char) (ch[i] ^ 0xAEA80807));
                        break;
                    default:
                        sb.append((char) (~ch[i]));
                        break;
                }
            }
            return sb.toString();
        }
    }

    /**
     * Static bridge from the nested ReportTask to the private persistRecord.
     */
    public static void saveRecord(AdMaterial adToken, String tag) {
        StatsReporter.persistRecord(adToken, tag);
    }

    /**
     * Static bridge from ReportTrigger to the private retryTask on the given instance.
     */
    public static void dispatchTask(StatsReporter reporter, ReportTask task) {
        reporter.retryTask(task);
    }

    /**
     * An inner class, not a static one, so run can hand its owning StatsReporter to dispatchTask.
     */
    public class ReportTrigger implements Runnable {
        private static final int TRIGGER_AGAIN = 100;
        private int triggerType;
        private final ReportTask task;

        public ReportTrigger(int type, ReportTask task) {
            triggerType = type;
            this.task = task;
        }

        @Override
        public void run() {
            // Only the TRIGGER_AGAIN type does anything; any other type, or a null task, makes the
            // trigger a no-op.
            if (triggerType == TRIGGER_AGAIN && task != null) {
                StatsReporter.dispatchTask(StatsReporter.this, task);
            }
        }

        // Decodes an obfuscated string constant.
        private static String decodeTriggerString(String s) {
            // Same index-modulo-4 scheme: three XOR constants, then a complement for every fourth
            // character.
            char[] ch = s.toCharArray();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < ch.length; i++) {
                switch (i % 4) {
                    case 0:
                        sb.append((char) (ch[i] ^ 0x3e07a));
                        break;
                    case 1:
                        sb.append((char) (ch[i] ^ 0x58558b1c));
                        break;
                    case 2:
                        sb.append((char) (ch[i] ^ 0x42d2a1b5));
                        break;
                    default:
                        sb.append((char) (~ch[i]));
                        break;
                }
            }
            return sb.toString();
        }
    }
}
