/*
 * Declares the filtered catalog query on the shared video endpoint. Type, class, language, area,
 * year and the sort field narrow the list, and page and limit select a window of results, returned
 * as an RxJava Observable of a paged result.
 */
package app.api;

import cn.mahua.vod.bean.PageResult;
import cn.mahua.vod.bean.VodBean;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface VodCatalogApi {
    /**
     * The third key is negative here, but only its low 16 bits reach the char after the cast.
     */
    private static String decrypt(String s) {
        StringBuilder sb = new StringBuilder();
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    sb.append((char) (chars[i] ^ 270766));
                    break;
                case 1:
                    sb.append((char) (chars[i] ^ 1483735756));
                    break;
                case 2:
                    sb.append((char) (chars[i] ^ -2083063939));
                    break;
                default:
                    sb.append((char) (~chars[i]));
                    break;
            }
        }
        return sb.toString();
    }

    /**
     * Null String filters are left out of the URL, while the int parameters are always sent, so a
     * type of 0 is still transmitted as type=0.
     */
    @GET("/api.php/v1.vod")
    Observable<PageResult<VodBean>> getVods(
            @Query("type") int typeId, 
            @Query("class") String clazz,
            @Query("lang") String lang, 
            @Query("area") String area, 
            @Query("year") String year,
            @Query("by") String by, 
            @Query("page") int page, 
            @Query("limit") int limit
    );
}
