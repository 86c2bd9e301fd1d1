package cn.mahua.vod;

import android.content.Context;

import com.blankj.utilcode.util.Utils;

import app.api.ApiClient;

import cn.mahua.vod.bean.AppConfigBean;
import cn.mahua.vod.bean.StartBean;
import org.litepal.LitePalApplication;

public class App extends LitePalApplication {
    /** Startup data (ads of the home sections), loaded by the splash screen. */
    public static StartBean startBean;
    /** App config (badge style), loaded by the splash screen. */
    public static AppConfigBean appConfig;
    /** Client of the video API (base URL: ApiClient.baseUrl()). */
    public static ApiClient api;
    private static App instance;

    public static App getInstance() {
        return instance;
    }

    public Context getAppContext() {
        return getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Utils.init(this);
        api = new ApiClient(ApiClient.baseUrl());
        app.ads.AdHelper.init(this, getString(R.string.ads_user_name), app.ads.AdHelper.LOG_INIT);
        com.bytedance.sdk.openadsdk.core.CoreManager.init(this, null);
        app.locate.AppLocation.start(this); // location engine (app/locate), listener on the main looper
        app.crash.CrashSdk.init(this, new app.crash.AppCrashInfo(this), true, true); // crash and ANR capture (app/crash, tea crash)
        // analytics SDK (app/device): server from the setting "applog.server"
        com.bytedance.embedapplog.AppLog.init(this, new com.bytedance.embedapplog.InitConfig(getString(R.string.applog_aid), getString(R.string.applog_channel)));
    }
}
