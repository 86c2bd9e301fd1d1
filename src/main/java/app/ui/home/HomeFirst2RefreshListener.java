/*
 * Forwards a SwipeRefreshLayout pull-to-refresh gesture to the held HomeFirstChildFragment2 by
 * calling its refresh method.
 */
package app.ui.home;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.mahua.vod.ui.home.HomeFirstChildFragment2;

public final class HomeFirst2RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Held strongly, so the fragment stays reachable for as long as the layout keeps this
     * listener.
     */
    public final HomeFirstChildFragment2 fragment;

    public HomeFirst2RefreshListener(HomeFirstChildFragment2 fragment) {
        this.fragment = fragment;
    }

    // Decodes an obfuscated string literal
    private static String decodeText(String original) {
        StringBuilder builder = new StringBuilder();
        char[] cs = original.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            switch (i % 4) {
                case 0:
                    builder.append((char) (cs[i] ^ 0x3a72e));
                    break;
                case 1:
                    builder.append((char) (cs[i] ^ 0x583bb022));
                    break;
                case 2:
                    builder.append((char) (cs[i] ^ 0xde2710b9));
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
        // Runs each time the user completes a pull; the refresh indicator keeps showing until
        // setRefreshing(false) is called on the layout, which this listener does not do.
        fragment.refresh();
    }

}
