package app.video.controller;

import cn.mahua.av.play.VideoSizeListener;

public final class VideoControllerRunnable4 implements Runnable {
    public final VideoSizeListener listener;
    /**
     * The array reference is stored without a copy, so writes made by the caller before run
     * executes reach showSize.
     */
    public final int[] values;

    public VideoControllerRunnable4(VideoSizeListener listener, int[] values) {
        this.listener = listener;
        this.values = values;
    }

    // Decodes a string XOR-ed with a key that repeats every four characters.
    private static String decryptString(String encoded) {
        StringBuilder decoded = new StringBuilder();
        char[] chars = encoded.toCharArray();
        int index;
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    index = 0x607ab;
                    decoded.append((char) (chars[i] ^ index));
                    break;
                case 1:
                    index = 0x5a4339e4;
                    decoded.append((char) (chars[i] ^ index));
                    break;
                case 2:
                    index = 0x6f221de0;
                    decoded.append((char) (chars[i] ^ index));
                    break;
                case 3:
                default:
                    // Positions 3, 7, 11 and so on are bitwise-inverted instead of XOR-ed, and
                    // inverting twice restores the character.
                    decoded.append((char) (~chars[i]));
                    break;
            }
        }
        return decoded.toString();
    }

    @Override
    public void run() {
        listener.showSize(values);
    }
}
