/*
 * Declares a Retrofit call that fetches the detail of one topic chosen by its id, returned as an
 * RxJava Observable of a BaseResult holding a single detail object.
 */
package app.api;

import cn.mahua.vod.bean.BaseResult;
import cn.mahua.vod.bean.TopicDetailBean;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface TopicApi {
    /**
     * Works one char at a time: the switch on i % 4 selects the key, and only the default branch
     * uses bitwise complement instead of XOR.
     */
    private static String decrypt(String s) {
        StringBuilder sb = new StringBuilder();
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    sb.append((char) (chars[i] ^ 195880));
                    break;
                case 1:
                    sb.append((char) (chars[i] ^ 1457103619));
                    break;
                case 2:
                    sb.append((char) (chars[i] ^ 358880943));
                    break;
                default:
                    sb.append((char) (~chars[i]));
                    break;
            }
        }
        return sb.toString();
    }

    
    /**
     * topicId is passed as text, and a null value omits topic_id from the request.
     */
    @GET("/api.php/v1.topic/topicDetail")
    Observable<BaseResult<TopicDetailBean>> getTopicDetail(@Query("topic_id") String topicId);
}
