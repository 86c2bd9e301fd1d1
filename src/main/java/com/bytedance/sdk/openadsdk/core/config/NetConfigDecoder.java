/*
 * Holds only a private static helper that rewrites a string char by char, choosing XOR with one of
 * three constants or bitwise NOT by the index mod 4.
 */
package com.bytedance.sdk.openadsdk.core.config;

public class NetConfigDecoder {
    /**
     * 解码混淆字符串
     */
    private static String decrypt(final String url) {
        // The output is as long as the input. Applying the method twice returns the original,
        // because XOR with a fixed value and bitwise NOT on a 16-bit char each undo themselves.
        final StringBuilder sb = new StringBuilder();
        final char[] arChar = url.toCharArray();
        char cNext;
        for (int i = 0; i < arChar.length; i++) {
            switch (i % 4) {
                case 0:
                    cNext = (char) (arChar[i] ^ 0x3a57c);
                    sb.append(cNext);
                    break;
                case 3:
                    cNext = (char) ~arChar[i];
                    sb.append(cNext);
                    break;
                case 1:
                    cNext = (char) (arChar[i] ^ 0x583b4f5d);
                    sb.append(cNext);
                    break;
                case 2:
                    cNext = (char) (arChar[i] ^ 0xdce0b60e);
                    sb.append(cNext);
            }
        }
        return sb.toString();
    }
}
