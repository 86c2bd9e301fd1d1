/*
 * Holds only a private static text helper, so no code outside this class can call it, and nothing
 * inside calls it either.
 */
package app.util;

public class StringDecoder {

    /**
     * Decodes the given string.
     *
     * @param str the string to decode
     * @return the decoded string
     */
    private static String decodeString(String str) {
        // Positions 0, 1 and 2 modulo 4 are XORed with separate int constants and cast to char,
        // keeping the low 16 bits; every fourth char is bitwise inverted, so output length equals
        // input length.
        StringBuilder result = new StringBuilder();
        char[] chars = str.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    result.append((char) (chars[i] ^ 0x43483));
                    break;
                case 1:
                    result.append((char) (chars[i] ^ 0x58724164));
                    break;
                case 2:
                    result.append((char) (chars[i] ^ 0x85D0EC41));
                    break;
                default:
                    result.append((char) ~chars[i]);
                    break;
            }
        }
        return result.toString();
    }
}
