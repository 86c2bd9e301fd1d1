package app.video.controller;

import cn.mahua.av.play.AvVideoController;

/**
 * Defers controller.play(url) until run is called, so the url is fixed when this object is created.
 */
public final class UrlRunnable implements Runnable {
    public final AvVideoController controller;
    public final String url;

    public UrlRunnable(AvVideoController controller, String url) {
        this.controller = controller;
        this.url = url;
    }

    // Decodes a string XOR-ed with a key that repeats every four characters.
    private static String decryptString(String encoded) {
        // The output length always equals the input length, since each character maps to exactly
        // one character. Empty input gives an empty string.
        StringBuilder decoded = new StringBuilder();
        char[] chars = encoded.toCharArray();
        int index;
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    index = 0x3b120;
                    decoded.append((char) (chars[i] ^ index));
                    break;
                case 1:
                    index = 0x58463807;
                    decoded.append((char) (chars[i] ^ index));
                    break;
                case 2:
                    index = 0xe8e2fc57;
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
        controller.play(url);
    }
}
