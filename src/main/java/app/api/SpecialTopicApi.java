/*
 * Declares one parameterless Retrofit GET that returns the special topic list as an RxJava
 * Observable of a paged result, plus a private per-character string transform.
 */
package app.api;

import cn.mahua.vod.bean.PageResult;
import cn.mahua.vod.bean.SpecialtTopicBean;

import io.reactivex.Observable;

import retrofit2.http.GET;

public interface SpecialTopicApi {
    /**
     * Positions cycle through four steps, so for a 9-character input, indices 0, 4 and 8 all use
     * the first XOR key.
     */
    private static String decrypt(String s) {
        StringBuilder sb = new StringBuilder();
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    sb.append((char) (chars[i] ^ 192008));
                    break;
                case 1:
                    sb.append((char) (chars[i] ^ 1457006318));
                    break;
                case 2:
                    sb.append((char) (chars[i] ^ 330338281));
                    break;
                default:
                    sb.append((char) (~chars[i]));
                    break;
            }
        }
        return sb.toString();
    }

    
    /**
     * Returns a cold Observable, so no HTTP call is made until it is subscribed.
     */
    @GET("/api.php/v1.topic/topicList")
    Observable<PageResult<SpecialtTopicBean>> getSpecialTopics();
}
