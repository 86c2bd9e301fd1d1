/*
 * Callback contract for crash notifications: an implementer receives the error category plus
 * optional extra text and the thread involved.
 */
package app.crash;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface CrashListener {

    /**
     * Index modulo 4 picks the step: XOR with a fixed constant, truncated to 16 bits, for indices
     * 0 to 2, and bitwise inversion for index 3.
     */
    private static String decodeXor(String input) {
        StringBuilder builder = new StringBuilder();
        char[] chars = input.toCharArray();

        for (int i = 0; i < chars.length; ++i) {
            switch (i % 4) {
                case 0:
                    builder.append((char) (chars[i] ^ 0x3be4d));
                    break;
                case 1:
                    builder.append((char) (chars[i] ^ 0x5847f2a3));
                    break;
                case 2:
                    builder.append((char) (chars[i] ^ 0xfaee21f));
                    break;
                default:
                    builder.append((char) (~chars[i]));
            }
        }

        return builder.toString();
    }

    /**
     * extra and thread are nullable, so implementations must handle either being absent.
     */
    void onCrashReport(@NonNull ErrorType cell, @Nullable String extra, @Nullable Thread thread);

}
