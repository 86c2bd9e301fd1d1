package app.locate.engine;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;

import c.t.maploc.lite.tsa.CellSource;

/**
 * Cell tower provider.
 *
 * Registers a phone state listener while running and posts messages to a
 * handler on the caller's looper: 1 on start, 2 when a record with a cell key
 * not seen in the previous batch arrives (at most once every 2 s).
 */
public final class CellProvider extends ProviderBase {
    /** minimum interval between two requests triggered by new cells. */
    private static final long TRIGGER_DELAY_MS = 2000;

    public TelephonyManager telephony = null;
    public volatile CellInfo2 latestSample = null;
    public ServiceState serviceState = null;
    public boolean dirty = false;
    private List knownCells;
    /** timestamp of the last triggered request; 0 means none yet. */
    private long lastRequestTime = 0;

    /** Receives the poll/trigger messages; null when stopped. */
    public Handler cellHandler = null;
    @SuppressLint({"NewApi"})
    public PhoneStateListener phoneListener = new CellStateListener2(this);

    public CellProvider(CellSource service, LocationStrategy callback) {
        super(service, callback);
        this.telephony = service.telephonyManager;
    }

    /** Subscribe the phone state listener with the given event mask. */
    private void listen(int events) {
        try {
            if (this.telephony != null) {
                this.telephony.listen(this.phoneListener, events);
            }
        } catch (Throwable ex) {
            new StringBuilder(unscramble("").intern()).append(events).append(ex.toString());
        }
    }


    public static void scheduleRefresh(CellProvider cellProvider) {
        if (!cellProvider.running) {
            return;
        }
        cellProvider.dirty = true;
        CellInfoMonitor.reportServiceState(cellProvider.serviceState, cellProvider);
    }

    /**
     * Replaces the known cell keys with the keys of the given records. When a
     * record whose key was not known appears, it becomes the latest sample and
     * a request is triggered, throttled to one per {@link #TRIGGER_DELAY_MS}.
     */
    public static void updateSamples(CellProvider cellProvider, List newest) {
        if (newest.size() <= 0) {
            return;
        }
        CellInfo2 novelHead = null;
        // the last record whose key was not in the previous set
        List current = new ArrayList();
        for (CellInfo2 sample : (List<CellInfo2>) newest) {
            current.add(sample.getCellKey());
            if (cellProvider.knownCells != null && !cellProvider.knownCells.contains(sample.getCellKey())) {
                novelHead = sample;
            }
        }
        cellProvider.knownCells = current;
        if (novelHead != null) {
            cellProvider.latestSample = novelHead;
            if (cellProvider.running && cellProvider.latestSample != null) {
                long now = System.currentTimeMillis();
                if (now - cellProvider.lastRequestTime > TRIGGER_DELAY_MS) {
                    cellProvider.lastRequestTime = now;
                    cellProvider.sendMessage(2);
                }
            }
        }
    }

    private void sendMessage(int msg) {
        if (this.cellHandler != null)
            this.cellHandler.obtainMessage(msg).sendToTarget();
    }


    private static String unscramble(String text) {
        StringBuilder builder = new StringBuilder();
        char[] buffer = text.toCharArray();
        for (int i = 0; i < buffer.length; i++) {
            switch (i % 4) {
                case 0:
                    builder.append((char) (buffer[i] ^ 0x38867));
                    break;
                case 1:
                    builder.append((char) (buffer[i] ^ 0x5838112a));
                    break;
                case 2:
                    builder.append((char) (buffer[i] ^ 0xd95e65a3));
                    break;
                case 3:
                    builder.append((char) (buffer[i] ^ -1));
                    break;
            }
        }
        return builder.toString();
    }

    @Override
    public final void onStart(Handler handler) {
        this.cellHandler = new CellPollHandler(this, handler.getLooper(), (byte) 0);
        if (this.knownCells == null) {
            this.knownCells = new ArrayList();
        }
        this.knownCells.clear();
        this.lastRequestTime = 0;
        sendMessage(1);
        this.dirty = false;
        // service state (1) | cell info (1024)
        listen(1025);
    }

    @Override
    public final void onStop() {
        listen(0);
        if (this.cellHandler != null) {
            this.cellHandler.removeCallbacksAndMessages(null);
            this.cellHandler = null;
        }
        this.serviceState = null;
    }

    @Override
    public final String getName() {
        return unscramble("").intern();
    }
}
