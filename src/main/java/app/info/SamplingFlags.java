/*
 * Keeps a process-wide set of bit flags in an atomic reference, which callers extend by ORing in
 * new bits.
 */
package app.info;

import java.util.concurrent.atomic.AtomicReference;

public class SamplingFlags {
    private static final AtomicReference<Long> flags = new AtomicReference<>(0L);

    /**
     * Retries compareAndSet up to five times. If every attempt loses a race, it returns without
     * adding the flag. ORing makes repeated adds of the same bit harmless.
     */
    public static void addFlags(long flag) {
        Long currentValue;
        long updateValue;
        for (int i = 0; (long) i < 5; ++i) {
            // Keep the stored Long instance: compareAndSet compares references
            currentValue = flags.get();
            updateValue = currentValue | flag;
            if (flags.compareAndSet(currentValue, updateValue)) {
                return;
            }
        }
    }

    /**
     * Decodes each character with a fixed XOR key at indexes 0 to 2 modulo 4 and a bitwise
     * complement at index 3.
     */
    private static String decodeFlagString(String s) {
        StringBuilder sb = new StringBuilder();
        char[] chars = s.toCharArray();
        int c;
        int k;

        for (int i = 0; i < chars.length; i++) {
            c = chars[i];
            switch (i % 4) {
                case 0:
                    k = 0x00050f03;
                    sb.append((char) (c ^ k));
                    break;
                case 1:
                    k = 0x59ece9c5;
                    sb.append((char) (c ^ k));
                    break;
                case 2:
                    k = 0xe03231eb;
                    sb.append((char) (c ^ k));
                    break;
                default:
                    sb.append((char) ~c);
                    break;
            }
        }

        return sb.toString();
    }
}
