package app.video.controller;

import cn.mahua.av.play.AvVideoController;

/**
 * Only the controller is captured. Each time run executes it calls hideControls again, so posting this twice
 * repeats the call.
 */
public final class VideoControllerRunnable implements Runnable {
    public final AvVideoController controller;

    public VideoControllerRunnable(AvVideoController controller) {
        this.controller = controller;
    }

    // Decodes a string XOR-ed with a key that repeats every four characters.
    private static String decryptString(String encoded) {
        StringBuilder decoded = new StringBuilder();
        char[] chars = encoded.toCharArray();
        int index;
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    index = 0x5212c;
                    decoded.append((char) (chars[i] ^ index));
                    break;
                case 1:
                    index = 0x59ef2136;
                    decoded.append((char) (chars[i] ^ index));
                    break;
                case 2:
                    index = 0xe35332aa;
                    decoded.append((char) (chars[i] ^ index));
                    break;
                case 3:
                default:
                    // The ~ operator complements all 16 bits of the char, so this branch needs no
                    // key.
                    decoded.append((char) (~chars[i]));
                    break;
            }
        }
        return decoded.toString();
    }

    @Override
    public void run() {
        controller.hideControls();
    }
}
