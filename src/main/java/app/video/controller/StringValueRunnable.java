/*
 * Captures a controller and a string key so that run later passes that key to
 * controller.selectSpeed, on whichever thread executes the Runnable. The fields are final, so each
 * run sends the same key.
 */
package app.video.controller;

import cn.mahua.av.play.AvVideoController;

public final class StringValueRunnable implements Runnable {
    public final AvVideoController controller;
    /**
     * Stored as given; a null or empty key is passed through to selectSpeed without any check
     * here.
     */
    public final String key;

    public StringValueRunnable(AvVideoController controller, String key) {
        this.controller = controller;
        this.key = key;
    }

    // Decodes a string XOR-ed with a key that repeats every four characters.
    private static String decryptString(String encoded) {
        StringBuilder decoded = new StringBuilder();
        char[] chars = encoded.toCharArray();
        int index;
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    index = 0x48b18;
                    // Casting to char drops all but the low 16 bits of the int key, so only those
                    // bits change the character.
                    decoded.append((char) (chars[i] ^ index));
                    break;
                case 1:
                    index = 0x588f6044;
                    decoded.append((char) (chars[i] ^ index));
                    break;
                case 2:
                    index = 0xedf619e4;
                    decoded.append((char) (chars[i] ^ index));
                    break;
                case 3:
                default:
                    // Positions 3, 7, 11 and so on are complemented rather than XOR-ed.
                    decoded.append((char) (~chars[i]));
                    break;
            }
        }
        return decoded.toString();
    }

    @Override
    public void run() {
        controller.selectSpeed(key);
    }
}
