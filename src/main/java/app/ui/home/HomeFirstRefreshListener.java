/*
 * Forwards a SwipeRefreshLayout pull-to-refresh gesture to the held HomeFirstChildFragment by
 * calling its refresh method.
 */
package app.ui.home;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.mahua.vod.ui.home.HomeFirstChildFragment;

public final class HomeFirstRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * A strong reference: the fragment stays reachable while the layout holds this listener.
     */
    public final HomeFirstChildFragment fragment;

    public HomeFirstRefreshListener(HomeFirstChildFragment fragment) {
        this.fragment = fragment;
    }

    // Decodes an obfuscated string literal
    private static String decodeText(String original) {
        StringBuilder builder = new StringBuilder();
        char[] cs = original.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            switch (i % 4) {
                case 0:
                    builder.append((char) (cs[i] ^ 0x51ac1));
                    break;
                case 1:
                    builder.append((char) (cs[i] ^ 0x59ee46e8));
                    break;
                case 2:
                    builder.append((char) (cs[i] ^ 0xe1d88d6f));
                    break;
                default:
                    builder.append((char) ~cs[i]);
                    break;
            }
        }
        return builder.toString();
    }

    @Override
    public final void onRefresh() {
        // Called once per completed pull gesture; this listener never calls setRefreshing(false),
        // so the indicator keeps spinning until other code on the layout does.
        fragment.refresh();
    }

}
