/*
 * Declares the startup call, which fetches a single startup object wrapped in a BaseResult rather
 * than a paged list, exposed as an RxJava Observable.
 */
package app.api;

import cn.mahua.vod.bean.BaseResult;
import cn.mahua.vod.bean.StartBean;

import io.reactivex.Observable;

import retrofit2.http.GET;

public interface StartupApi {
    /**
     * Every step is self-inverse on 16-bit chars, so running the method on its own output returns
     * the original input.
     */
    private static String decrypt(String s) {
        StringBuilder sb = new StringBuilder();
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    sb.append((char) (chars[i] ^ 403855));
                    break;
                case 1:
                    sb.append((char) (chars[i] ^ 1534619713));
                    break;
                case 2:
                    sb.append((char) (chars[i] ^ 1137478336));
                    break;
                default:
                    sb.append((char) (~chars[i]));
                    break;
            }
        }
        return sb.toString();
    }

    /**
     * Because the result is a BaseResult, callers read one object instead of a page of items.
     */
    @GET("/api.php/v1.main/startup")
    Observable<BaseResult<StartBean>> getStartup();
}
