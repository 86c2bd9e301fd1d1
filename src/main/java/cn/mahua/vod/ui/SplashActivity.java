package cn.mahua.vod.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.api.StartupApi;
import app.api.VodApiService;
import cn.mahua.vod.App;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

/** Launcher: loads the startup data and the app config, then hands on to the main activity. */
public class SplashActivity extends AppCompatActivity {
    private Disposable loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Observable<?> startup = App.api.create(StartupApi.class).getStartup().doOnNext(r -> App.startBean = r.getData());
        Observable<?> config = App.api.create(VodApiService.class).getAppConfig("1").doOnNext(r -> App.appConfig = r.getData());
        // main opens also when a call fails: the home page then goes without ads and badge style
        loading = Observable.mergeDelayError(startup, config).ignoreElements()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::openMain, error -> openMain());
    }

    private void openMain() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        loading.dispose();
        super.onDestroy();
    }
}
