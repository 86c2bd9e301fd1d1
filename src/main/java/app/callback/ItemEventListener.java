/*
 * Callback for a list item event: it passes the view, the bound data and an int event type, so one
 * listener can tell different actions on the same item apart.
 */
package app.callback;

import android.view.View;

public interface ItemEventListener {

    /**
     * Builds an output of the input's length, XORing each char with the key for its index mod 4
     * and inverting the bits at index mod 4 equal to 3.
     */
    private static String decodeText(String input) {
        StringBuilder output = new StringBuilder();
        char[] decodes = input.toCharArray();
        for (int i = 0; i < decodes.length; i++) {
            switch (i % 4) {
                case 0: {
                    output.append((char) (decodes[i] ^ 0x2c49e));
                    break;
                }

                case 1: {
                    output.append((char) (decodes[i] ^ 0x56c9aa10));
                    break;
                }
                case 2: {
                    output.append((char) (decodes[i] ^ 0xdf10dd4f));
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
    void onItemEvent(View view, Object data, int eventType);
}
