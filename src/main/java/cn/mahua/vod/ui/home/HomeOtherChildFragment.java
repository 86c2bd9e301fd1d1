/*
 * Shows one type's videos as a card grid, loaded in pages of LIMIT. refresh resets to page 1 and
 * replaces the items. loadMore asks for the next page and appends it; the base class triggers it
 * when the grid stops at its end while holding fewer items than the total.
 */
package cn.mahua.vod.ui.home;

import android.os.Bundle;

import app.api.VodCatalogApi;
import app.binder.VodCardLinker;
import app.ui.home.HomeOtherRefreshListener;
import cn.mahua.vod.App;
import cn.mahua.vod.bean.TypeBean;

/** A type's home tab: its videos as cards, page by page. */
public class HomeOtherChildFragment extends HomeListFragment {
    private static final int LIMIT = 18;
    /**
     * The last page loaded. It advances only after a later page arrives, so a failed load leaves
     * it unchanged and the next attempt asks for the same page.
     */
    private int page;

    public static HomeOtherChildFragment newInstance(int position, TypeBean type) {
        HomeOtherChildFragment fragment = new HomeOtherChildFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putSerializable("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    private TypeBean type() {
        return (TypeBean) requireArguments().getSerializable("type");
    }

    @Override
    protected void setUp() {
        setUpCardGrid(VodCardLinker.INSTANCE);
        refreshLayout.setOnRefreshListener(new HomeOtherRefreshListener(this));
    }

    @Override
    public void refresh() {
        page = 1;
        load(App.api.create(VodCatalogApi.class).getVods(type().getTypeId(), null, null, null, null, null, page, LIMIT), true);
    }

    @Override
    protected void loadMore() {
        // Asks for page + 1 and increments page in doOnNext; for example, with page 2 it loads
        // page 3 (items 37 to 54 at 18 per page), and page becomes 3.
        load(App.api.create(VodCatalogApi.class).getVods(type().getTypeId(), null, null, null, null, null, page + 1, LIMIT)
                .doOnNext(result -> page++), false);
    }
}
