/*
 * A scheduled engine job. Each run first builds a session bundle for the current time, logs it
 * through AppLog and flushes, and this step does not depend on sync status. Only when IdManager
 * reports a non-zero sync status does it pass IdManager's data object to the RecordFactory and
 * return that result. The next run is due sixty seconds after lastRunTime, which is set only when
 * an object was processed. Because lastRunTime starts at zero, the first due time is 60000 ms,
 * already long past in wall-clock milliseconds.
 */
package app.device;

import android.content.Context;
import android.os.Bundle;

import com.bytedance.embedapplog.AppLog;
import com.bytedance.embedapplog.EngineJob;

import org.json.JSONObject;

public class IntervalReportTask extends EngineJob {

    /**
     * A single retry step of one minute.
     */
    private static final long[] INTERVALS = new long[]{
            60 * 1000L,
    };
    private final IdManager config;
    private final RecordFactory processor;
    /**
     * Updated only after a data object has been passed to the processor, so runs that end early
     * keep the old time.
     */
    private long lastRunTime;

    public IntervalReportTask(Context context, IdManager config, RecordFactory processor) {
        super(context);
        this.processor = processor;
        this.config = config;
    }

    @Override
    public long nextDueTime() {
        return lastRunTime + 60 * 1000L;
    }

    @Override
    public long[] retryIntervals() {
        return INTERVALS;
    }

    @Override
    public boolean needsNetwork() {

        return false;
    }

    @Override
    public boolean doWork() {

        long now = System.currentTimeMillis();

        SessionManager sessionManager = AppRuntime.getSession();
        if (null != sessionManager) {
            // A null bundle skips both the event and the flush.
            Bundle bundle = sessionManager.buildSessionBundle(now, 50000L);
            if (bundle != null) {
                AppLog.onEventV3(decryptString(
                        ""
                ).intern(), bundle);
                AppLog.flush();

            }

        }

        // A status of 0 ends the run with false before any processing, but the session event above
        // has already been sent.
        if (config.getIdSyncStatus() == 0) {
            return false;
        }

        JSONObject jsonObject = config.getEncryptedDataObject();
        if (jsonObject != null) {
            boolean result = processor.process(jsonObject);
            // The time is taken after process returns, so the one-minute spacing counts from the
            // end of processing, even when process returned false.
            lastRunTime = System.currentTimeMillis();
            return result;
        } else {
            // A null data object logs an error and falls through to false without touching
            // lastRunTime.
            Logger.logError(null);
        }

        return false;
    }

    @Override
    public String getName() {
        return decryptString(
                ""
        ).intern();
    }

    /**
     * Uses the same per-index XOR scheme as the other helpers, with its own masks for positions 0
     * to 2 and all ones for position 3.
     */
    private static String decryptString(String encryptedString) {
        StringBuilder decryptedString = new StringBuilder();
        char[] chars = encryptedString.toCharArray();
        int mask = 0;
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    mask = 0x31523;
                    break;
                case 1:
                    mask = 0x580e2c24;
                    break;
                case 2:
                    mask = 0xe8ac5828;
                    break;
                default:
                    mask = 0xFFFFFFFF;
                    break;
            }

            decryptedString.append((char) (chars[i] ^ mask));
        }
        return decryptedString.toString();
    }
}
