/*
 * Fetches ad config over HTTP for a user name and caches the raw body in shared preferences. On
 * the first fetch, while ttAdManager is still null, it also applies the config and posts
 * ConfigApplyRunnable to the main handler. A non-200 status, a null adConfig, a nonzero JSON code
 * or any exception turns on the config fallback flag. A splash request left pending in
 * AdHelper.initParams is settled here: it starts once adConfig exists and fails otherwise.
 */
package app.ads;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

public final class ConfigFetcher implements Runnable {

    public final String userName;
    public final InitCallback callback;
    public final Application application;

    public ConfigFetcher(String userName, InitCallback callback, Application application) {
        this.userName = userName;
        this.callback = callback;
        this.application = application;
    }

    @Override
    public void run() {
        try {
            String un = URLEncoder.encode(userName, "UTF-8");
            // The base address comes from the fumiad.config.url system property, with a local
            // default. The user name is URL-encoded so spaces or '&' cannot break the query
            // string.
            URL url = new URL(System.getProperty("fumiad.config.url", "http://127.0.0.1:233") + "/getConfig?userName=" + un);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(5000);
            connection.connect();
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream stream = connection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
                StringBuilder builder = new StringBuilder();
                String line;
                // Lines are joined without separators, so the stored config is the body on one
                // line. The finally closes the reader and disconnects even when reading throws.
                try {
                    while ((line = reader.readLine()) != null) {
                        builder.append(line);
                    }
                } finally {
                    reader.close();
                    connection.disconnect();
                }
                String config = builder.toString();
                // The raw body is cached before its code is checked, so a response with a nonzero
                // code is stored too.
                AdHelper.application.getSharedPreferences("fumi", Context.MODE_PRIVATE).edit().putString("KEY_JSON", config).apply();

                // Once ttAdManager exists, a later fetch only refreshes the cache and the fallback
                // flag.
                if (AdHelper.ttAdManager == null) {
                    AdHelper.applyConfig(config);
                    AdHelper.mainHandler.post(new ConfigApplyRunnable(this));
                }

                if (AdHelper.adConfig == null) {
                    AdHelper.setConfigFallback(true);
                }

                // The body is parsed again just for its code. A missing code reads as 0 through
                // optInt, and a body that is not a JSON object throws into the catch.
                if (new JSONObject(config).optInt("code") != 0) {
                    AdHelper.setConfigFallback(true);
                }
            } else {
                AdHelper.setConfigFallback(true);
            }

            // A splash requested before config arrived waits in initParams with pending set, and
            // is started or failed here so its caller gets a result.
            if (AdHelper.initParams != null && AdHelper.initParams.pending) {
                if (AdHelper.adConfig != null) {
                    AdHelper.startSplash(AdHelper.initParams.activity, AdHelper.initParams.container, AdHelper.initParams.callback);
                } else {
                    AdHelper.notifySplash(AdHelper.initParams.callback, false, "初始化失败");
                }
            }

        } catch (Exception e) {
            // On any exception the init callback gets onError instead of onSuccess, and a pending
            // splash is failed.
            callback.onError("初始化请求错误" + AdHelper.describe(e));
            Log.e("fumiad", "初始化请求错误");
            e.printStackTrace();

            AdHelper.setConfigFallback(true);
            if (AdHelper.initParams != null && AdHelper.initParams.pending) {
                AdHelper.notifySplash(AdHelper.initParams.callback, false, "初始化请求错误" + AdHelper.describe(e));
            }
        }
    }

}
