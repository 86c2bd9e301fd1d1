/*
 * Per-instance store of crash hooks: parameter providers grouped by ErrorType, a custom parameter
 * map, four copy-on-write listener lists and at most one ExceptionHandler. CrashContext holds one
 * shared instance, and CrashSdk writes into it through setExceptionHandler and addCustomParams.
 * The getters return the live fields, not copies, so changes made through them alter the registry
 * directly.
 */
package app.crash;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class CrashRegistry {

    /**
     * getListeners returns null for any type that has no entry.
     */
    private Map<ErrorType, List<CrashParamsProvider>> listeners = new HashMap<>();

    @Nullable
    public List<CrashParamsProvider> getListeners(ErrorType type) {
        return listeners.get(type);
    }

    /**
     * Plain HashMap with no locking; because addCustomParams uses putAll, a later value for the
     * same key replaces the earlier one.
     */
    private Map<String, String> customParams = new HashMap<>();

    public Map<String, String> getCustomParams() {
        return customParams;
    }

    public void setExceptionHandler(ExceptionHandler handler) {
        this.exceptionHandler = handler;
    }

    public void addCustomParams(Map<? extends String, ? extends String> params) {
        customParams.putAll(params);
    }

    /**
     * Copy-on-write lists let readers iterate while others add listeners, without
     * ConcurrentModificationException.
     */
    private final List<CrashListener> preHandlers = new CopyOnWriteArrayList<>();
    private final List<CrashListener> handlers = new CopyOnWriteArrayList<>();
    private final List<CrashListener> postHandlers = new CopyOnWriteArrayList<>();
    private final List<CrashListener> reportHandlers = new CopyOnWriteArrayList<>();

    private ExceptionHandler exceptionHandler = null;

    @NonNull
    public List<CrashListener> getHandlers() {
        return handlers;
    }

    @NonNull
    public List<CrashListener> getReportHandlers() {
        return reportHandlers;
    }

    @Nullable
    public ExceptionHandler getExceptionHandler() {
        return exceptionHandler;
    }

    /**
     * Index modulo 4 selects either a 16-bit XOR with a fixed constant (0 to 2) or bitwise
     * inversion (3).
     */
    private static String decodeXor(String input) {
        StringBuilder builder = new StringBuilder();
        char[] chars = input.toCharArray();

        for (int i = 0; i < chars.length; ++i) {
            switch (i % 4) {
                case 0:
                    builder.append((char) (chars[i] ^ 0x430e4));
                    break;
                case 1:
                    builder.append((char) (chars[i] ^ 0x5871d081));
                    break;
                case 2:
                    builder.append((char) (chars[i] ^ 0x85a71ddf));
                    break;
                default:
                    builder.append((char) (~chars[i]));
            }
        }

        return builder.toString();
    }
}
