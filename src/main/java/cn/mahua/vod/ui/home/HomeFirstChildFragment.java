package cn.mahua.vod.ui.home;

import app.api.VodLevelApi;
import app.binder.VodListLinker;
import app.ui.home.HomeFirstRefreshListener;
import cn.mahua.vod.App;

/** A home list of the recommended videos (level 1); wide ones (with a cover picture) take a whole row. */
public class HomeFirstChildFragment extends HomeListFragment {

    @Override
    protected void setUp() {
        setUpCardGrid(VodListLinker.INSTANCE);
        refreshLayout.setOnRefreshListener(new HomeFirstRefreshListener(this));
    }

    @Override
    public void refresh() {
        load(App.api.create(VodLevelApi.class).getVodsByLevel(1), true);
    }
}
