/*
 * Declares a single string-to-string transformation that callers can swap out. It also holds a
 * private static per-character helper.
 */
package app.net.listener;

public interface TextCodec {

    String transform(String value);

    /**
     * Maps each char by index mod 4: three indexes use their own XOR constants and the fourth uses
     * bitwise NOT, so the output length always equals the input length.
     */
    private static String decodeString(String encoded) {
        final StringBuilder letters = new StringBuilder();
        final char[] array = encoded.toCharArray();
        for (int i = 0; i < array.length; i++)
        {
            switch (i % 4)
            {
                case 0:
                    letters.append((char)(array[i] ^ 262866));
                    break;
                case 1:
                    letters.append((char)(array[i] ^ 1482872778));
                    break;
                case 2:
                    letters.append((char)(array[i] ^ 1356633602));
                    break;
                default:
                    letters.append((char)~array[i]);
                    break;
            }

        }

        return letters.toString();
    }
}
