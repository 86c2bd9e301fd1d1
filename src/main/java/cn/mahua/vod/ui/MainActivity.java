package cn.mahua.vod.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import cn.mahua.vod.R;

/** Hosts the home pager. */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }
}
