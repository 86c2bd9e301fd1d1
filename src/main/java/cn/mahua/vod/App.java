package cn.mahua.vod;

import android.content.Context;

import com.blankj.utilcode.util.Utils;

import cn.mahua.vod.bean.AppConfigBean;
import cn.mahua.vod.bean.StartBean;
import org.litepal.LitePalApplication;

public class App extends LitePalApplication {
    /** Startup data (ads of the home sections), loaded by the splash screen. */
    public static StartBean startBean;
    /** App config (badge style), loaded by the splash screen. */
    public static AppConfigBean appConfig;
    private static App instance;

    public static App c() {
        return instance;
    }

    public Context a() {
        return getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Utils.init(this);
        app.locate.AppLocation.start(this); // location engine (app/locate), listener on the main looper
    }
}
