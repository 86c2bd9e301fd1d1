/*
 * Declares two queries on the shared video endpoint that filter by a level value, one also
 * narrowing by type; both return a paged result and send no paging parameters.
 */
package app.api;

import cn.mahua.vod.bean.PageResult;
import cn.mahua.vod.bean.VodBean;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface VodLevelApi {
    /**
     * The index mapping and the keys are fixed, so equal inputs always give equal outputs.
     */
    private static String decrypt(String s) {
        StringBuilder sb = new StringBuilder();
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    sb.append((char) (chars[i] ^ 218169));
                    break;
                case 1:
                    sb.append((char) (chars[i] ^ 1478427195));
                    break;
                case 2:
                    sb.append((char) (chars[i] ^ 524887096));
                    break;
                default:
                    sb.append((char) (~chars[i]));
                    break;
            }
        }
        return sb.toString();
    }

    
    /**
     * Differs from the next method only by the added type parameter; Retrofit writes query
     * parameters in parameter order, giving type then level.
     */
    @GET("/api.php/v1.vod")
    Observable<PageResult<VodBean>> getVodsByTypeAndLevel(@Query("type") int typeId, @Query("level") int level);
    
    @GET("/api.php/v1.vod")
    Observable<PageResult<VodBean>> getVodsByLevel(@Query("level") int level);
}
