package app.widget.autoroll;

import cn.mahua.av.widget.view.AutoRollTextView;

/**
 * Holds the text view so that rollToNext is called on whatever thread later runs this Runnable.
 */
public final class AutoRollTextRunnable implements Runnable {
    public final AutoRollTextView textView;

    public AutoRollTextRunnable(AutoRollTextView textView) {
        this.textView = textView;
    }

    // Decodes a string XOR-ed with a key that repeats every four characters.
    private static String decryptString(String encoded) {
        StringBuilder decoded = new StringBuilder();
        char[] chars = encoded.toCharArray();
        int index;
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    index = 0x26f99;
                    // Each char is XOR-ed as an int and then narrowed back to char, which drops
                    // all but the low 16 bits of the key.
                    decoded.append((char) (chars[i] ^ index));
                    break;
                case 1:
                    index = 0x56a30e7e;
                    decoded.append((char) (chars[i] ^ index));
                    break;
                case 2:
                    index = 0x48bc18bd;
                    decoded.append((char) (chars[i] ^ index));
                    break;
                case 3:
                default:
                    decoded.append((char) (~chars[i]));
                    break;
            }
        }
        return decoded.toString();
    }

    @Override
    public void run() {
        textView.rollToNext();
    }
}
