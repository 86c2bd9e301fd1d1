package cn.mahua.vod.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.ToastUtils;

import app.api.TypeListApi;
import app.network.error.ErrorMapper;
import app.ui.home.HomePagerAdapter;
import cn.mahua.vod.App;
import cn.mahua.vod.R;
import cn.mahua.vod.ui.list.GameActivity;
import cn.mahua.vod.ui.list.LiveActivity;
import cn.mahua.vod.ui.list.RankActivity;
import cn.mahua.vod.ui.list.TaskActivity;
import cn.mahua.vod.ui.list.TopicListActivity;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

/** Hosts the home pager: the first tab, then one tab per type of the server. */
public class MainActivity extends AppCompatActivity {
    /** The list screens of the menu, in its order, with their titles. */
    static final Class<?>[] LIST_SCREENS = {RankActivity.class, TopicListActivity.class, GameActivity.class,
            LiveActivity.class, TaskActivity.class};
    private static final int[] LIST_TITLES = {R.string.list_rank, R.string.list_topics, R.string.list_games,
            R.string.list_live, R.string.list_tasks};
    private HomePagerAdapter pagerAdapter;
    private Disposable typesCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        pagerAdapter = new HomePagerAdapter(getSupportFragmentManager(), getString(R.string.home_first_title));
        ViewPager pager = findViewById(R.id.home_pager);
        pager.setAdapter(pagerAdapter);
        typesCall = App.api.create(TypeListApi.class).getTypes()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> pagerAdapter.addFragments(result.getData().getList()),
                        error -> ToastUtils.showShort(ErrorMapper.Companion.toErrorResponse(error).getErrorCode()));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        for (int i = 0; i < LIST_SCREENS.length; i++) menu.add(Menu.NONE, i + 1, i, LIST_TITLES[i]);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        startActivity(new Intent(this, LIST_SCREENS[item.getItemId() - 1]));
        return true;
    }

    @Override
    protected void onDestroy() {
        typesCall.dispose();
        super.onDestroy();
    }
}
