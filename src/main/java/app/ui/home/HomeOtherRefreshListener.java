/*
 * Forwards a SwipeRefreshLayout pull-to-refresh gesture to the held HomeOtherChildFragment by
 * calling its refresh method.
 */
package app.ui.home;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.mahua.vod.ui.home.HomeOtherChildFragment;

public final class HomeOtherRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Kept as a strong reference, which keeps the fragment reachable while the layout keeps this
     * listener.
     */
    public final HomeOtherChildFragment fragment;

    public HomeOtherRefreshListener(HomeOtherChildFragment fragment) {
        this.fragment = fragment;
    }

    // Decodes an obfuscated string literal
    private static String decodeText(String original) {
        StringBuilder builder = new StringBuilder();
        char[] cs = original.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            switch (i % 4) {
                case 0:
                    builder.append((char) (cs[i] ^ 0x47152));
                    break;
                case 1:
                    builder.append((char) (cs[i] ^ 0x588c8f86));
                    break;
                case 2:
                    builder.append((char) (cs[i] ^ 0xebc4c3b2));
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
        // Invoked for every completed pull; the refresh indicator stays visible until
        // setRefreshing(false) is called on the layout, and nothing here calls it.
        fragment.refresh();
    }

}
