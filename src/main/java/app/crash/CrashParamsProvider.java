/*
 * Contract that returns extra string key/value pairs for an error category; CrashRegistry groups
 * lists of these by ErrorType.
 */
package app.crash;

import androidx.annotation.Nullable;

import java.util.Map;

public interface CrashParamsProvider {

    /**
     * Per-character XOR with a fixed constant for indices 0 to 2 modulo 4, and inversion for index
     * 3.
     */
    private static String decodeXor(String input) {
        StringBuilder builder = new StringBuilder();
        char[] chars = input.toCharArray();

        for (int i = 0; i < chars.length; ++i) {
            switch (i % 4) {
                case 0:
                    builder.append((char) (chars[i] ^ 0x3c49e));
                    break;
                case 1:
                    builder.append((char) (chars[i] ^ 0x58487dc3));
                    break;
                case 2:
                    builder.append((char) (chars[i] ^ 0xfdb853d));
                    break;
                default:
                    builder.append((char) (~chars[i]));
            }
        }

        return builder.toString();
    }

    /**
     * May return null, so callers must check before merging the map.
     */
    @Nullable
    Map<? extends String, ? extends String> getExtraParams(ErrorType cell);

}
