/*
 * Declares a Retrofit GET endpoint that fetches one page of game entries as an RxJava Observable,
 * alongside a private helper that rewrites each character of a string using a four-position
 * rotating key.
 */
package app.api;

import cn.mahua.vod.bean.GameBean;
import cn.mahua.vod.bean.PageResult;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface GameApi {
    /**
     * Index mod 4 picks the step: positions 0 to 2 XOR with their own key, and position 3 flips
     * all bits, so index 6, for example, uses the third key.
     */
    private static String decrypt(String s) {
        StringBuilder sb = new StringBuilder();
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    sb.append((char) (chars[i] ^ 311142));
                    break;
                case 1:
                    sb.append((char) (chars[i] ^ 1506847740));
                    break;
                case 2:
                    sb.append((char) (chars[i] ^ 2038991362));
                    break;
                default:
                    sb.append((char) (~chars[i]));
                    break;
            }
        }
        return sb.toString();
    }

    
    /**
     * All three values are sent as strings, and a null argument drops its query parameter from the
     * URL.
     */
    @GET("/api.php/v1.youxi/index")
    Observable<PageResult<GameBean>> getGames(@Query("limit") String limit, @Query("page") String page,
            @Query("size") String size);
}
