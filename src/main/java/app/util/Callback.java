/*
 * Reports the outcome of an operation through two no-argument calls, onSuccess or onFailure,
 * carrying no result data. Its only other member is a private static text helper that implementers
 * cannot reach.
 */
package app.util;

public interface Callback {
    /**
     * Each char is XORed with one of three constants or inverted, chosen by its position modulo 4.
     */
    private static String decodeString(String str) {
        StringBuilder result = new StringBuilder();
        char[] chars = str.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    result.append((char) (chars[i] ^ 0x3B3FE));
                    break;
                case 1:
                    result.append((char) (chars[i] ^ 0x5846A184));
                    break;
                case 2:
                    result.append((char) (chars[i] ^ 0xE099862));
                    break;
                default:
                    result.append((char) ~chars[i]);
                    break;
            }
        }
        return result.toString();
    }

    void onSuccess();
    void onFailure();
}
