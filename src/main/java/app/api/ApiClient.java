package app.api;

import java.util.List;

import app.date.SessionStore;
import io.reactivex.schedulers.Schedulers;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The app's client of the video API: Retrofit with Gson and RxJava 2 (calls run on the io scheduler),
 * login cookies kept by SessionStore.
 */
public class ApiClient {
    /** Setting: the API's base URL (system property vod.api.url), by default a server on this machine. */
    public static final String BASE_URL_PROPERTY = "vod.api.url";
    public static final String DEFAULT_BASE_URL = "http://127.0.0.1:8090/";

    private final Retrofit retrofit;

    public ApiClient(String baseUrl) {
        OkHttpClient client = new OkHttpClient.Builder()
                .cookieJar(new CookieJar() {
                    @Override
                    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                        SessionStore.saveCookies(cookies);
                    }

                    @Override
                    public List<Cookie> loadForRequest(HttpUrl url) {
                        return SessionStore.loadCookies();
                    }
                })
                .build();
        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
                .build();
    }

    public static String baseUrl() {
        return System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL);
    }

    public <T> T create(Class<T> service) {
        return retrofit.create(service);
    }
}
