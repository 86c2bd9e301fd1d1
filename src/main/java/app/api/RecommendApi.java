/*
 * Declares two independent Retrofit endpoints, one for the ranking list and one for categories,
 * each returning an RxJava Observable of a paged result.
 */
package app.api;

import cn.mahua.vod.bean.CardBean;
import cn.mahua.vod.bean.PageResult;
import cn.mahua.vod.bean.RecommendBean2;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface RecommendApi {
    /**
     * Each output char depends only on the input char at the same index and on that index mod 4,
     * so the output length always equals the input length.
     */
    private static String decrypt(String s) {
        StringBuilder sb = new StringBuilder();
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    sb.append((char) (chars[i] ^ 311584));
                    break;
                case 1:
                    sb.append((char) (chars[i] ^ 1506851710));
                    break;
                case 2:
                    sb.append((char) (chars[i] ^ 2039736044));
                    break;
                default:
                    sb.append((char) (~chars[i]));
                    break;
            }
        }
        return sb.toString();
    }

    
    /**
     * The leading slash makes the path resolve from the root of the base URL's host.
     */
    @GET("/api.php/v1.vod/vodPhbAll")
    Observable<PageResult<RecommendBean2>> getRanking();
    
    /**
     * The boolean is sent as the text true or false.
     */
    @GET("/api.php/v1.main/category")
    Observable<PageResult<CardBean>> getCategories(@Query("need_vod") boolean needVod);
}
