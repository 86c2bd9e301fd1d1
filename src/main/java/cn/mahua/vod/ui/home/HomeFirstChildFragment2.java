/*
 * Fills the first home tab with category sections from the recommend call, each drawn by a
 * TopBinder chosen by its position. The base class inflates the view, calls setUp and then
 * refresh, so the layout manager and binders exist before the first load. Pulling to refresh or
 * tapping a section's refresh button reloads the whole list.
 */
package cn.mahua.vod.ui.home;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.api.RecommendApi;
import app.ui.home.HomeFirst2RefreshListener;
import app.ui.home2.TopBinder;
import app.ui.home2.TopClickListener;
import cn.mahua.vod.App;
import cn.mahua.vod.bean.TopBean;

/** The first home tab: one section per category with its videos (TopBinder). */
public class HomeFirstChildFragment2 extends HomeListFragment implements TopClickListener {

    /**
     * Position and title go into the arguments bundle, which survives fragment recreation; this
     * class does not read them back.
     */
    public static HomeFirstChildFragment2 newInstance(int position, String title) {
        HomeFirstChildFragment2 fragment = new HomeFirstChildFragment2();
        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putString("title", title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void setUp() {
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        // section n shows the ad of place n (the five places of StartBean's ads)
        TopBinder[] binders = new TopBinder[5];
        for (int i = 0; i < binders.length; i++) binders[i] = new TopBinder(i).setListener(this);
        // The linker picks a binder by adapter position, capped at the last one: positions 0 to 4
        // get binders 0 to 4, and position 7 also gets binder 4.
        adapter.register(TopBean.class).to(binders).withLinker((position, item) -> Math.min(position, binders.length - 1));
        refreshLayout.setOnRefreshListener(new HomeFirst2RefreshListener(this));
    }

    @Override
    public void refresh() {
        load(App.api.create(RecommendApi.class).getCategories(true), true);
    }

    /** A section's "change": ask again. */
    @Override
    public void onRefreshClick(View v) {
        refresh();
    }

    @Override
    public void onMoreClick(View v) {
    }
}
