/*
 * Declares a single parameterless Retrofit call that loads the live-entry list, wrapped in an
 * RxJava Observable of a paged result.
 */
package app.api;

import cn.mahua.vod.bean.LiveBean;
import cn.mahua.vod.bean.PageResult;

import io.reactivex.Observable;

import retrofit2.http.GET;

public interface LiveApi {
    /**
     * Casting back to char keeps only the low 16 bits of each XOR, so the large keys act through
     * those bits alone; an empty input yields an empty string.
     */
    private static String decrypt(String s) {
        StringBuilder sb = new StringBuilder();
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    sb.append((char) (chars[i] ^ 217922));
                    break;
                case 1:
                    sb.append((char) (chars[i] ^ 1478404961));
                    break;
                case 2:
                    sb.append((char) (chars[i] ^ 522958272));
                    break;
                default:
                    sb.append((char) (~chars[i]));
                    break;
            }
        }
        return sb.toString();
    }

    /**
     * With no query parameters, every subscription requests the same URL.
     */
    @GET("/api.php/v1.zhibo")
    Observable<PageResult<LiveBean>> getLives();
}
