/*
 * Callback for a tapped list item: it receives the clicked view and the data bound to it.
 * ChildCardBinder and FirstChildCardBinder call it with the Vod read from the view's itemData tag.
 */
package app.callback;

import android.view.View;

public interface ItemClickListener {
    /**
     * Private helper that returns a same-length string: each char is XORed with a key picked by
     * index mod 4, and every fourth char is bit-inverted.
     */
    private static String decodeText(String input) {
        StringBuilder output = new StringBuilder();
        char[] decodes = input.toCharArray();
        for (int i = 0; i < decodes.length; i++) {
            switch (i % 4) {
                case 0: {
                    output.append((char) (decodes[i] ^ 0x329c8));
                    break;
                }

                case 1: {
                    output.append((char) (decodes[i] ^ 0x58107d1e));
                    break;
                }
                case 2: {
                    output.append((char) (decodes[i] ^ 0xeaa8878a));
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
    void onItemClick(View view, Object data);
}
