package app.video.controller;

import cn.mahua.av.play.ProgressTick;

/**
 * Holds the progress tick so the call to tick runs later, on whatever thread executes this Runnable.
 */
public final class VideoControllerRunnable2 implements Runnable {
    public final ProgressTick tick;

    public VideoControllerRunnable2(ProgressTick tick) {
        this.tick = tick;
    }

    // Decodes a string XOR-ed with a key that repeats every four characters.
    private static String decryptString(String encoded) {
        StringBuilder decoded = new StringBuilder();
        char[] chars = encoded.toCharArray();
        int index;
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    index = 0x2c6b1;
                    // The cast to char keeps only the low 16 bits of the XOR, so higher key bits
                    // have no effect on the result.
                    decoded.append((char) (chars[i] ^ index));
                    break;
                case 1:
                    index = 0x56c9bd33;
                    decoded.append((char) (chars[i] ^ index));
                    break;
                case 2:
                    index = 0xdf1cab33;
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
        tick.tick();
    }
}
