/*
 * Declares two calls on the shared video endpoint keyed by a request_type string, one also
 * narrowed by type id; both page with limit and page and return an RxJava Observable of a paged
 * result.
 */
package app.api;

import cn.mahua.vod.bean.PageResult;
import cn.mahua.vod.bean.VodBean;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface VodRequestApi {
    /**
     * The switch falls to default when i % 4 is 3, the only step that uses no key.
     */
    private static String decrypt(String s) {
        StringBuilder sb = new StringBuilder();
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    sb.append((char) (chars[i] ^ 280716));
                    break;
                case 1:
                    sb.append((char) (chars[i] ^ 1484659122));
                    break;
                case 2:
                    sb.append((char) (chars[i] ^ -1222229066));
                    break;
                default:
                    sb.append((char) (~chars[i]));
                    break;
            }
        }
        return sb.toString();
    }

    
    /**
     * Here limit comes before page, the reverse of the catalog call, so positional arguments must
     * follow this order.
     */
    @GET("/api.php/v1.vod")
    Observable<PageResult<VodBean>> getVodsByRequest(@Query("request_type") String requestType,
            @Query("limit") int limit, @Query("page") int page);

    
    @GET("/api.php/v1.vod")
    Observable<PageResult<VodBean>> getVodsByTypeAndRequest(@Query("type") int typeId,
            @Query("request_type") String requestType, @Query("limit") int limit, @Query("page") int page);
}
