/*
 * Runs CellProvider's periodic cell poll and its cell dispatch on the given looper, dropping every
 * message once the provider stops running.
 */
package app.locate.engine;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Handler of CellProvider while it runs. Message 1: poll the registered cells every 30 s;
 * message 2: dispatch the latest new cell.
 */
public final class CellPollHandler extends Handler {
    private final CellProvider provider;

    public CellPollHandler(CellProvider provider, Looper looper, byte marker) {
        super(looper);
        this.provider = provider;
    }

    @Override
    public final void handleMessage(Message message) {
        if (!provider.running) {
            return;
        }
        try {
            switch (message.what) {
                case 1:
                    // Rescheduled before reading so the 30 s poll keeps going even when the read
                    // below throws; once the provider stops, the next message returns early and
                    // the chain ends.
                    sendEmptyMessageDelayed(1, 30000L);
                    java.util.List cells = CellInfoMonitor.getAllRegisteredCells(provider.telephony);
                    if (cells != null) {
                        CellProvider.updateSamples(provider, cells);
                    }
                    return;
                case 2:
                    provider.dispatchSnapshot(provider.latestSample);
                    return;
                default:
            }
        } catch (Throwable ignored) {
        }
    }
}
