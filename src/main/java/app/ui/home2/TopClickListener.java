/*
 * Callbacks that a home group raises to its host screen. onItemClick carries the tapped video
 * object, onRefreshClick fires from the group's change view, and onMoreClick receives only the
 * clicked view.
 */
package app.ui.home2;

import android.view.View;

public interface TopClickListener {
    private static String decodeText(String t) {
        StringBuilder s = new StringBuilder();
        char[] ts = t.toCharArray();
        for (int i=0; i<ts.length; i++) {
            switch (i%4) {
                case 0:
                    s.append((char) (ts[i] ^ 0x4c1f4));
                    break;
                case 1:
                    s.append((char) (ts[i] ^ 0x59d0c321));
                    break;
                case 2:
                    s.append((char) (ts[i] ^ 0x7994cc89));
                    break;
                default:
                    s.append((char) ~ts[i]);
                    break;
            }
        }
        return s.toString();
    }

    void onItemClick(View v, Object object);

    void onRefreshClick(View v);

    void onMoreClick(View v);
}
