package app.video.controller;

import android.view.View;

import cn.mahua.av.play.AvVideoController;

/**
 * Every click forwards the stored tag and the clicked view to the static AvVideoController.onSpeedTagClick. No
 * controller instance is held.
 */
public final class TagClickListener implements View.OnClickListener {
    public final String tag;

    public TagClickListener(String tag) {
        this.tag = tag;
    }

    // Decodes a string XOR-ed with a key that repeats every four characters.
    private static String decryptString(String encoded) {
        StringBuilder decoded = new StringBuilder();
        char[] chars = encoded.toCharArray();
        int index;
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    index = 0x68e55;
                    decoded.append((char) (chars[i] ^ index));
                    break;
                case 1:
                    index = 0x5b9751f9;
                    decoded.append((char) (chars[i] ^ index));
                    break;
                case 2:
                    index = 0xadc086c7;
                    decoded.append((char) (chars[i] ^ index));
                    break;
                case 3:
                default:
                    // Applying this method twice returns the input, because XOR and bitwise
                    // inversion each undo themselves.
                    decoded.append((char) (~chars[i]));
                    break;
            }
        }
        return decoded.toString();
    }

    @Override
    public void onClick(View v) {
        AvVideoController.onSpeedTagClick(tag, v);
    }
}
