/*
 * Generic callback with two hooks: onValue receives a value of type T, and onReset takes no
 * argument. A private string helper sits beside them.
 */
package app.callback;

public interface ValueCallback<T> {
    /**
     * Returns a string as long as the input, XORing each char with the key for its index mod 4, or
     * inverting it when that remainder is 3.
     */
    private static String decodeText(String input) {
        StringBuilder output = new StringBuilder();
        char[] decodes = input.toCharArray();
        for (int i = 0; i < decodes.length; i++) {
            switch (i % 4) {
                case 0: {
                    output.append((char) (decodes[i] ^ 0x35854));
                    break;
                }

                case 1: {
                    output.append((char) (decodes[i] ^ 0x581f79d6));
                    break;
                }
                case 2: {
                    output.append((char) (decodes[i] ^ 0x1f738409));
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
    void onValue(T value);

    void onReset();
}
