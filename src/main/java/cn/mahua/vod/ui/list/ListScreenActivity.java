package cn.mahua.vod.ui.list;

import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.blankj.utilcode.util.ToastUtils;

import app.network.error.ErrorMapper;
import cn.mahua.vod.bean.BaseResult;
import cn.mahua.vod.bean.VodBean;
import cn.mahua.vod.ui.home.Vod;
import cn.mahua.vod.ui.play.NewPlayActivity;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

/** What the list screens share: a call of the API whose data the screen shows. */
public abstract class ListScreenActivity extends AppCompatActivity {
    static final String TAG = "ListScreen";
    private final CompositeDisposable calls = new CompositeDisposable();

    protected <T> void load(Observable<? extends BaseResult<T>> call, Consumer<T> show) {
        calls.add(call.observeOn(AndroidSchedulers.mainThread()).subscribe(result -> show.accept(result.getData()),
                error -> ToastUtils.showShort(ErrorMapper.Companion.toErrorResponse(error).getErrorCode())));
    }

    /** An item was clicked. */
    protected void handOn(String name) {
        Log.i(TAG, "clicked: " + name);
    }

    /** A video was clicked: the play page shows it. */
    protected void play(Vod vod) {
        handOn(vod.getName());
        NewPlayActivity.open(this, (VodBean) vod);
    }

    @Override
    protected void onDestroy() {
        calls.clear();
        super.onDestroy();
    }
}
