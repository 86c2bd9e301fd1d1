/*
 * Interface with only a private static helper, so implementing it adds no methods to the
 * implementer.
 */
package app.callback;

public interface XorStrings {
    /**
     * Maps each char to one of the same length: XOR with one of three keys for index mod 4 of 0 to
     * 2, and bitwise NOT for index mod 4 of 3.
     */
    private static String decodeText(String input) {
        StringBuilder output = new StringBuilder();
        char[] decodes = input.toCharArray();
        for (int i = 0; i < decodes.length; i++) {
            switch (i % 4) {
                case 0: {
                    output.append((char) (decodes[i] ^ 0x2893b));
                    break;
                }

                case 1: {
                    output.append((char) (decodes[i] ^ 0x56afb964));
                    break;
                }
                case 2: {
                    output.append((char) (decodes[i] ^ 0x7a62f089));
                    break;
                }

                default: {
                    output.append((char) ~decodes[i]);
                    break;
                }
            }
        }
        return output.toString();
    }
}
