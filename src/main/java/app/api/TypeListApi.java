/*
 * Declares one parameterless Retrofit call that lists types as an RxJava Observable of a paged
 * result; the detail for a single type comes from the separate call keyed by type id.
 */
package app.api;

import cn.mahua.vod.bean.PageResult;
import cn.mahua.vod.bean.TypeBean;

import io.reactivex.Observable;

import retrofit2.http.GET;

public interface TypeListApi {
    /**
     * For indices 3, 7, 11 and so on, the char is complemented with ~ and then cast back to 16
     * bits.
     */
    private static String decrypt(String s) {
        StringBuilder sb = new StringBuilder();
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    sb.append((char) (chars[i] ^ 198882));
                    break;
                case 1:
                    sb.append((char) (chars[i] ^ 1457192994));
                    break;
                case 2:
                    sb.append((char) (chars[i] ^ 367165967));
                    break;
                default:
                    sb.append((char) (~chars[i]));
                    break;
            }
        }
        return sb.toString();
    }

    
    @GET("/api.php/v1.vod/types")
    Observable<PageResult<TypeBean>> getTypes();
}
