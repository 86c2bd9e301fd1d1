/*
 * Holds one private helper that maps each character by its position modulo 4, XORing positions 0
 * to 2 with fixed constants and bitwise-inverting the fourth.
 */
package app.strings;

public final class StringDecoder {
    // Undoes the per-position XOR / bitwise NOT applied to obfuscated string constants.
    private static String decodeXor(final String encoded) {
        final StringBuilder sb = new StringBuilder();
        final char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            // The (char) cast keeps only the low 16 bits, so 0x4a177 acts as 0xa177.
            switch (i % 4) {
                case 0:
                    sb.append((char) (chars[i] ^ 0x4a177));
                    break;
                case 1:
                    sb.append((char) (chars[i] ^ 0x59c388e0));
                    break;
                case 2:
                    sb.append((char) (chars[i] ^ 0x468f1185));
                    break;
                default:
                    sb.append((char) (~chars[i]));
                    break;
            }
        }
        return sb.toString();
    }
}
