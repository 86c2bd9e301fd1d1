/*
 * Handles the two messages a cell monitor posts to it, and ignores every message once the
 * monitor's running flag is cleared. Message 1 is a polling loop: it re-arms itself 30 s later for
 * as long as the monitor still returns a handler, then reads the current cell location from the
 * engine context and passes it to the monitor. Message 2 builds a cell record from the monitor's
 * stored location and signal strength, attaches the neighbouring cells and dispatches the record
 * through the monitor.
 */
package app.locate.engine;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.CellLocation;
import android.telephony.SignalStrength;

/**
 * Handler for CellInfoMonitor messages while the monitor is running.
 * Message 1: re-posts itself every 30 s while the monitor has a handler and
 * dispatches the current cell location; message 2: builds a record from the
 * current cell location and signal strength and dispatches it.
 */
public final class CellEventHandler extends Handler {

    private CellInfoMonitor monitor;
    /**
     * A zero-length array used only as the monitor object for the synchronized block that attaches
     * neighbours and dispatches a record.
     */
    private byte[] lock = new byte[0];

    private CellEventHandler(CellInfoMonitor cellProvider, Looper looper) {
        super(looper);
        this.monitor = cellProvider;
    }

    /**
     * The marker byte is ignored; it only gives this public constructor a signature distinct from
     * the private one.
     */
    public CellEventHandler(CellInfoMonitor cellProvider, Looper looper, byte marker) {
        this(cellProvider, looper);
    }

    /**
     * Each char is XORed with one of four constants chosen by index modulo 4, and the char cast
     * keeps only the low 16 bits, so the output has the same length as the input.
     */
    private static String unscramble(String text) {
        StringBuilder builder = new StringBuilder();
        char[] buffer = text.toCharArray();
        for (int i = 0; i < buffer.length; i++) {
            switch (i % 4) {
                case 0:
                    builder.append((char) (buffer[i] ^ 0x3cc27));
                    break;
                case 1:
                    builder.append((char) (buffer[i] ^ 0x5849631c));
                    break;
                case 2:
                    builder.append((char) (buffer[i] ^ 0x115782e3));
                    break;
                case 3:
                    builder.append((char) (buffer[i] ^ -1));
                    break;
            }
        }
        return builder.toString();
    }


    @Override
    public final void handleMessage(Message message) {
        super.handleMessage(message);
        // Messages still queued when the monitor stops are dropped here rather than acted on.
        if (!this.monitor.running) {
            return;
        }
        try {
            switch (message.what) {
                case 1:
                    // The re-post comes before the fetch, so a throw during the fetch still leaves
                    // the next poll scheduled, for example at 30 s and then at 60 s after the
                    // first.
                    if (CellInfoMonitor.getHandler(this.monitor) != null) {
                        sendEmptyMessageDelayed(1, 30000L);
                    }
                    CellLocation buildCellIds = CellInfoMonitor.fetchCellLocation(this.monitor.engine.context);
                    CellInfoMonitor.dispatchCellLocation(this.monitor, buildCellIds);
                    break;
                case 2:
                    CellLocation location = CellInfoMonitor.getCellLocation(this.monitor);
                    SignalStrength serviceState = CellInfoMonitor.getSignalStrength(this.monitor);
                    // No record is built without a location, and the factory may also return null,
                    // which is why the result is checked again inside the lock.
                    if (location != null) {
                        CellInfo2 currentInfo = CellInfo2.fromCellLocation(CellInfoMonitor.getTelephonyManager(this.monitor), location, serviceState);
                        synchronized (this.lock) {
                            if (currentInfo != null) {
                                currentInfo.setNeighbors(CellInfoMonitor.getNeighboringCells(this.monitor.engine.context));
                                this.monitor.dispatchSnapshot(currentInfo);
                            }
                        }
                    }
                    break;
            }
        } catch (Throwable th) {
        }
    }

}
