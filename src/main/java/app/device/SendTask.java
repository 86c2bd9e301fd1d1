/*
 * Runs as a periodic network job that first packs the current session into storage and then
 * uploads every stored pack. doWork packs only when the pause interval has passed since the last
 * pack, using the encrypted header from IdManager and the current session from AppRuntime. It then
 * sends each pack from loadPacks to the URLs built from IdManager's data, sorts them by HTTP
 * status into sent and failed, and reports both lists to updatePacks. Only a run in which every
 * loaded pack succeeds updates lastSuccessTime, which nextDueTime uses to schedule the next run.
 */
package app.device;

import android.content.Context;

import com.bytedance.embedapplog.EngineJob;

import java.util.ArrayList;

import org.json.JSONObject;

public class SendTask extends EngineJob {
    private final RecordFactory store;
    private final AppConfigStore config;
    private final IdManager header;
    private long lastSuccessTime;
    private long lastSendTime;

    public SendTask(Context context, RecordFactory store, AppConfigStore config, IdManager header) {
        super(context);
        this.store = store;
        this.config = config;
        this.header = header;
    }

    @Override
    public long nextDueTime() {
        // Clamps the interval to the range (0, 60000] ms; for example 0 or 90000 becomes 60000,
        // while 30000 stays 30000.
        long interval = config.getPauseIntervalMs();
        if (interval > 60000L || interval <= 0L) {
            interval = 60000L;
        }
        // INTERVALS is static, so this write changes the retry interval of every instance to the
        // latest computed value.
        INTERVALS[0] = interval;
        // lastSuccessTime starts at 0, so before any success the due time is already in the past.
        return lastSuccessTime + interval;
    }

    @Override
    public long[] retryIntervals() {
        return INTERVALS;
    }

    @Override
    public boolean doWork() {
        // This check uses the raw configured interval, not the clamped one from nextDueTime.
        if (System.currentTimeMillis() > lastSendTime + config.getPauseIntervalMs()) {
            JSONObject header = this.header.getEncryptedDataObject();
            SessionManager session = AppRuntime.getSession();
            if (session != null && header != null) {
                AppEventRecord appRecord = session.getCurrentSession();
                if (appRecord != null) {
                    store.packAndSave(header, appRecord, session.getSessionInfo());
                    // lastSendTime advances only when a pack was saved, so a missing session is
                    // retried on the next run.
                    lastSendTime = System.currentTimeMillis();
                }
            }
        }

        ArrayList events = store.loadPacks();
        ArrayList sentEvents = new ArrayList<>(events.size());
        ArrayList<EventPack> failedEvents = new ArrayList<>(events.size());

        String[] urls = UrlBuilder.buildUrls(this.context, header.getDataIfValid());

        for (EventPack pack : (ArrayList<EventPack>) events) {
            int status = NetConfig.sendPack(urls, pack.blob, config);
            // Only status 200 counts as sent; any other code is stored on the pack before it joins
            // the failed list.
            if (status == 200) {
                sentEvents.add(pack);
            } else {
                pack.status = status;
                failedEvents.add(pack);
            }
        }

        // Storage is left untouched when there were no packs to send.
        if (sentEvents.size() > 0 || failedEvents.size() > 0) {
            store.updatePacks(sentEvents, failedEvents);
        }

        Logger.debug(getName() + sentEvents.size() + decodeString("").intern() + events.size(), null);

        // With no stored packs both sizes are 0, so the run counts as a success.
        if (sentEvents.size() == events.size()) {
            lastSuccessTime = System.currentTimeMillis();
            return true;
        }
        return false;
    }

    private static final long[] INTERVALS = new long[]{60_000L};

    @Override
    public String getName() {
        return decodeString("").intern();
    }

    @Override
    public boolean needsNetwork() {
        return true;
    }

    // Decodes an obfuscated string by XOR-ing each char with a position-dependent key
    private static String decodeString(String s) {
        StringBuilder b = new StringBuilder();
        char[] c = s.toCharArray();
        for (int i = 0; i < c.length; i++) {
            switch (i % 4) {
                case 0:
                    b.append((char) (c[i] ^ 0x2e5a0));
                    break;
                case 1:
                    b.append((char) (c[i] ^ 0x56cd5ca7));
                    break;
                case 2:
                    b.append((char) (c[i] ^ 0xe2b42fc1));
                    break;
                default:
                    b.append((char) ~c[i]);
            }
        }
        return b.toString();
    }
}
