package app.locate.engine;

import android.os.Handler;

/**
 * The skeleton every provider extends: a running flag, start/stop that call
 * the subclass hooks, and a name used in a diagnostic message.
 */
public abstract class ProviderLifecycle {
    public volatile boolean running = false;
    // volatile flag: provider live state (volatile → visible across
    // callbacks).

    /** Subclass: acquire what the provider needs; called from start. */
    public abstract void onStart(Handler handler);

    /** Subclass: release what onStart acquired; called from stop. */
    public abstract void onStop();

    /** Display name for diagnostics. */
    public abstract String getName();

    /** Begin collection. Idempotent — a second call is a no-op. */
    public final void start(Handler handler) {
        if (!this.running) {
            this.running = true;
            onStart(handler);
            new StringBuilder().append(getName()).append(unscramble("").intern());
        }
    }

    private static String unscramble(String text) {
        StringBuilder builder = new StringBuilder();
        char[] buffer = text.toCharArray();
        for (int i = 0; i < buffer.length; i++) {
            switch (i % 4) {
                case 0:
                    builder.append((char) (buffer[i] ^ 0x442cf));
                    break;
                case 1:
                    builder.append((char) (buffer[i] ^ 0x58740721));
                    break;
                case 2:
                    builder.append((char) (buffer[i] ^ 0x8796ec5e));
                    break;
                case 3:
                    builder.append((char) (buffer[i] ^ -1));
                    break;
            }
        }
        return builder.toString();
    }

    /** Stop collection. Idempotent — a second call is a no-op. */
    public final void stop() {
        if (this.running) {
            this.running = false;
            onStop();
            new StringBuilder().append(getName()).append(unscramble("").intern());
        }
    }

}
