/*
 * Captures a controller and a float so that a later call to run hands that float to
 * controller.applySpeed, on whichever thread executes the Runnable. Both fields are final and set
 * once in the constructor, so repeated runs apply the same value.
 */
package app.video.controller;

import cn.mahua.av.play.AvVideoController;

public final class FloatValueRunnable implements Runnable {
    public final AvVideoController controller;
    /**
     * Passed unchanged to applySpeed; nothing here checks its range, so a negative or NaN value
     * reaches the controller as is.
     */
    public final float value;

    public FloatValueRunnable(AvVideoController controller, float value) {
        this.controller = controller;
        this.value = value;
    }

    // Decodes a string XOR-ed with a key that repeats every four characters.
    private static String decryptString(String encoded) {
        StringBuilder decoded = new StringBuilder();
        char[] chars = encoded.toCharArray();
        int index;
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    index = 0x44eaf;
                    // The cast to char keeps only the low 16 bits of the int key, so the higher
                    // bits never affect the output.
                    decoded.append((char) (chars[i] ^ index));
                    break;
                case 1:
                    index = 0x587ef085;
                    decoded.append((char) (chars[i] ^ index));
                    break;
                case 2:
                    index = 0xb8a0785c;
                    decoded.append((char) (chars[i] ^ index));
                    break;
                case 3:
                default:
                    // Every fourth character is bitwise-complemented instead of XOR-ed with a key.
                    decoded.append((char) (~chars[i]));
                    break;
            }
        }
        return decoded.toString();
    }

    @Override
    public void run() {
        controller.applySpeed(value);
    }
}
