package app.locate.engine;

import c.t.maploc.lite.tsa.CellSource;

/**
 * Base for providers. Holds the engine reference and forwards status events
 * and records to a callback.
 */
public abstract class ProviderBase extends ProviderLifecycle {
    private LocationStrategy listener = null;
    public CellSource engine = null;

    public ProviderBase(CellSource service, LocationStrategy callback) {
        this.engine = service;
        this.listener = callback;
    }

    private static String unscramble(String text) {
        StringBuilder builder = new StringBuilder();
        char[] buffer = text.toCharArray();
        for (int i = 0; i < buffer.length; i++) {
            switch (i % 4) {
                case 0:
                    builder.append((char) (buffer[i] ^ 0x5e7f7));
                    break;
                case 1:
                    builder.append((char) (buffer[i] ^ 0x5a36073b));
                    break;
                case 2:
                    builder.append((char) (buffer[i] ^ 0x3c26d6af));
                    break;
                case 3:
                    builder.append((char) (buffer[i] ^ -1));
                    break;
            }
        }
        return builder.toString();
    }

    /** Concrete providers read the engine for hardware access. */
    public final CellSource getEngine() {
        return this.engine;
    }

    /** Forward status events to the callback unchanged. */
    public final void dispatchStatus(int scopeCode, int subcode) {
        if (this.listener != null) {
            this.listener.onCellIdsChanged(scopeCode, subcode);
        }
    }

    /** Forward a record to the callback; null records are dropped. */
    public final void dispatchSnapshot(LocationEvent snapshot) {
        if (this.listener != null && snapshot != null) {
            this.listener.onCellRecord(snapshot);
        }
    }

}
