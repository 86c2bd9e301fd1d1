package cn.mahua.vod.ui.list;

import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.blankj.utilcode.util.ToastUtils;

import app.network.error.ErrorMapper;
import cn.mahua.vod.bean.BaseResult;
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

    /** An item was clicked: the play page takes it when it comes (NewPlayActivity). */
    protected void handOn(String name) {
        Log.i(TAG, "clicked: " + name);
    }

    @Override
    protected void onDestroy() {
        calls.clear();
        super.onDestroy();
    }
}
