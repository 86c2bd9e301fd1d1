/*
 * Declares four read calls. Two filter the shared video endpoint by class or by actor within a
 * type, one pages the comments for a video, and one fetches a single video's detail with a cap on
 * related entries. The list calls return paged results, and the detail call returns a BaseResult.
 */
package app.api;

import cn.mahua.vod.bean.BaseResult;
import cn.mahua.vod.bean.CommentBean;
import cn.mahua.vod.bean.PageResult;
import cn.mahua.vod.bean.VodBean;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface VodQueryApi {
    /**
     * Index 0 always uses the first key, so a one-char input goes only through the first XOR.
     */
    private static String decrypt(String s) {
        StringBuilder sb = new StringBuilder();
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    sb.append((char) (chars[i] ^ 238362));
                    break;
                case 1:
                    sb.append((char) (chars[i] ^ 1480276152));
                    break;
                case 2:
                    sb.append((char) (chars[i] ^ -590035336));
                    break;
                default:
                    sb.append((char) (~chars[i]));
                    break;
            }
        }
        return sb.toString();
    }

    /**
     * The class and actor searches share this path, and which filter applies depends only on the
     * query names that are sent.
     */
    @GET("/api.php/v1.vod")
    Observable<PageResult<VodBean>> getVodsByClass(@Query("type") int typeId, @Query("class") String clazz,
            @Query("page") int page, @Query("limit") int limit);

    
    @GET("/api.php/v1.vod")
    Observable<PageResult<VodBean>> getVodsByActor(@Query("type") int typeId, @Query("actor") String actor,
            @Query("page") int page, @Query("limit") int limit);

    
    /**
     * vodId fills rid and orderBy is sent under mid; a null orderBy omits mid.
     */
    @GET("/api.php/v1.comment")
    Observable<PageResult<CommentBean>> getComments(@Query("rid") int vodId, @Query("mid") String orderBy,
            @Query("page") int page, @Query("limit") int limit);
            
    
    @GET("/api.php/v1.vod/detail")
    Observable<BaseResult<VodBean>> getVodDetail(@Query("vod_id") int vodId, @Query("rel_limit") int relLimit);
}
