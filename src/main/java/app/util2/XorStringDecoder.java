/*
 * Interface with no abstract methods, holding only a private static helper that transforms a
 * string character by character.
 */
package app.util2;

public interface XorStringDecoder {

    /**
     * Indices 0 to 2 modulo 4 are XORed with a fixed constant cut to 16 bits by the cast, and
     * index 3 is inverted. The output keeps the input's length.
     */
    private static String decodeXor(String input) {
        StringBuilder builder = new StringBuilder();
        char[] chars = input.toCharArray();

        for (int i = 0; i < chars.length; ++i) {
            switch (i % 4) {
                case 0:
                    builder.append((char) (chars[i] ^ 0x4c62d));
                    break;
                case 1:
                    builder.append((char) (chars[i] ^ 0x59d13b04));
                    break;
                case 2:
                    builder.append((char) (chars[i] ^ 0x79bf7c0a));
                    break;
                default:
                    builder.append((char) (~chars[i]));
            }
        }

        return builder.toString();
    }

}
