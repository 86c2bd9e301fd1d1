/*
 * Declares a Retrofit call that returns the detail of one type chosen by its numeric id, as an
 * RxJava Observable of a BaseResult.
 */
package app.api;

import cn.mahua.vod.bean.BaseResult;
import cn.mahua.vod.bean.TypeBean;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface TypeDetailApi {
    /**
     * A StringBuilder collects the results so the string is built once, and for an input of length
     * n the output has exactly n chars.
     */
    private static String decrypt(String s) {
        StringBuilder sb = new StringBuilder();
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    sb.append((char) (chars[i] ^ 157190));
                    break;
                case 1:
                    sb.append((char) (chars[i] ^ 1453462421));
                    break;
                case 2:
                    sb.append((char) (chars[i] ^ 1195230404));
                    break;
                default:
                    sb.append((char) (~chars[i]));
                    break;
            }
        }
        return sb.toString();
    }

    
    /**
     * Because typeId is a primitive int, type_id is always present in the query.
     */
    @GET("/api.php/v1.vod/type")
    Observable<BaseResult<TypeBean>> getTypeDetail(@Query("type_id") int typeId);
}
