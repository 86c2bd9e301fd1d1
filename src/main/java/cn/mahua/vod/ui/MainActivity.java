package cn.mahua.vod.ui;

import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import app.ads.AdHelper;
import app.ads.InsertCallback;

import cn.mahua.vod.R;

/** Hosts the home pager. */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        AdHelper.loadInsertAd(this, true, 300, 300, new InsertCallback() {
            @Override
            public void onAdShow() {
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdClose() {
            }

            @Override
            public void onError(String msg) {
                Log.e("fumiad", msg);
            }
        });
    }
}
