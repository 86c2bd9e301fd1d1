/*
 * Holds one private helper that turns a string into another of the same length, one character at a
 * time, using a fixed rule chosen by the character's position modulo four.
 */
package com.bytedance.sdk.openadsdk.videocache;

public class VideoCacheDecoder {
    private static String decodeText(String text) {
        StringBuilder sb = new StringBuilder();
        char[] charArray = text.toCharArray();
        int charArrayIndex = 0;

        while (charArrayIndex < charArray.length) {

            // Positions 0, 1 and 2 XOR the character with their own constant, and the char cast
            // keeps only the low 16 bits. Position 3 flips every bit.
            switch (charArrayIndex % 4) {
                case 0:
                    sb.append((char) (charArray[charArrayIndex] ^ 0x30022));
                    break;
                case 1:
                    sb.append((char) (charArray[charArrayIndex] ^ 0x56da0f66));
                    break;
                case 2:
                    sb.append((char) (charArray[charArrayIndex] ^ 0x158d69c9));
                    break;
                default:
                    sb.append((char) (~charArray[charArrayIndex]));
                    break;
            }

            charArrayIndex++;
        }

        return sb.toString();
    }
}
