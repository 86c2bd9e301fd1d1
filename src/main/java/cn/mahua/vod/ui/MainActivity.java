package cn.mahua.vod.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.ToastUtils;

import app.api.TypeListApi;
import app.network.error.ErrorMapper;
import app.ui.home.HomePagerAdapter;
import cn.mahua.vod.App;
import cn.mahua.vod.R;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

/** Hosts the home pager: the first tab, then one tab per type of the server. */
public class MainActivity extends AppCompatActivity {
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
    protected void onDestroy() {
        typesCall.dispose();
        super.onDestroy();
    }
}
