/*
 * Declares the Retrofit contract for the app's v1 HTTP API: every endpoint of auth, video, user,
 * comment, message and feedback is one annotated method that returns an RxJava Observable. Each
 * path begins with "/", so Retrofit resolves it against the host of the base URL and drops any
 * path part that URL has. Form posts carry their arguments as url-encoded fields, and GET and
 * DELETE calls carry them as query parameters. The companion object holds two character-mapping
 * helpers, and the first of them computes the default "ac" argument of the register and SMS calls.
 */
package app.api

import cn.mahua.av.CheckVodTrySeeBean
import cn.mahua.vod.bean.AgentsScoreBean
import cn.mahua.vod.bean.AppConfigBean
import cn.mahua.vod.bean.AppUpdateBean
import cn.mahua.vod.bean.BaseResult
import cn.mahua.vod.bean.CardBuyBean
import cn.mahua.vod.bean.ChangeAgentsBean
import cn.mahua.vod.bean.ChangeAvatorBean
import cn.mahua.vod.bean.CollectionBean
import cn.mahua.vod.bean.CommentBean
import cn.mahua.vod.bean.ExpandCenter
import cn.mahua.vod.bean.FeedbackBean
import cn.mahua.vod.bean.GetScoreBean
import cn.mahua.vod.bean.GoldTipBean
import cn.mahua.vod.bean.GoldWithdrawBean
import cn.mahua.vod.bean.GoldWithdrawRecordBean
import cn.mahua.vod.bean.GroupChatBean
import cn.mahua.vod.bean.MessageBean
import cn.mahua.vod.bean.MessageDetail
import cn.mahua.vod.bean.MyExpand
import cn.mahua.vod.bean.OpenRegister
import cn.mahua.vod.bean.OrderBean
import cn.mahua.vod.bean.Page
import cn.mahua.vod.bean.PageResult
import cn.mahua.vod.bean.PayTipBean
import cn.mahua.vod.bean.PlayLogBean
import cn.mahua.vod.bean.PointPurchseBean
import cn.mahua.vod.bean.RankBean
import cn.mahua.vod.bean.ScoreListBean
import cn.mahua.vod.bean.ShareBean
import cn.mahua.vod.bean.ShareInfoBean
import cn.mahua.vod.bean.TabFourInfo
import cn.mahua.vod.bean.TaskBean
import cn.mahua.vod.bean.UserInfoBean
import cn.mahua.vod.bean.UserVideo
import cn.mahua.vod.bean.VodBean

import io.reactivex.Observable

import okhttp3.MultipartBody

import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

/**
 * Retrofit interface for the v1 API.
 * Base paths: /api.php/v1.xxx/yyy
 */
interface VodApiService {

    // ═══════ Auth ═══════

    @POST("/api.php/v1.auth/login")
    @FormUrlEncoded
    fun login(
        @Field("user_name") userName: String,
        @Field("user_pwd") userPwd: String
    ): Observable<BaseResult<String>>

    /**
     * Uses the same path as register below, and the two send different form fields: this one sends
     * a user name and a password typed twice, with no code or "ac" field.
     */
    @POST("/api.php/v1.auth/register")
    @FormUrlEncoded
    fun registerFull(
        @Field("user_name") userName: String,
        @Field("user_pwd") userPwd: String,
        @Field("user_pwd2") userPwd2: String
    ): Observable<BaseResult<String>>

    /**
     * A DELETE with no parameters, so the request goes out with no query string and no body.
     */
    @DELETE("/api.php/v1.auth/logout")
    fun logout(): Observable<BaseResult<String>>

    /**
     * If the caller omits ac, its default is computed fresh on each call by running decode and
     * then intern, and Retrofit sends the result. Any explicit value replaces it.
     */
    @POST("/api.php/v1.auth/register")
    @FormUrlEncoded
    fun register(
        @Field("to") to: String,
        @Field("user_pwd") userPwd: String,
        @Field("code") code: String,
        @Field("ac") ac: String = decode("").intern()
    ): Observable<BaseResult<String>>

    /**
     * Takes the same "to" and "ac" pair as register, but sends them as query parameters on a GET
     * rather than as form fields.
     */
    @GET("/api.php/v1.auth/registerSms")
    fun sendRegisterSms(
        @Query("to") to: String,
        @Query("ac") ac: String = decode("").intern()
    ): Observable<BaseResult<String>>

    // ═══════ Main ═══════

    @GET("/api.php/v1.main/version")
    fun checkAppVersion(
        @Query("version") version: String,
        @Query("os") os: String
    ): Observable<BaseResult<AppUpdateBean>>

    // ═══════ Vod ═══════

    @GET("/api.php/v1.vod")
    fun getVodsByClass(
        @Query("type") type: Int,
        @Query("class") clsName: String,
        @Query("page") page: Int,
        @Query("limit") limit: Int
    ): Observable<BaseResult<Page<VodBean>>>

    /**
     * Calls the same endpoint as getVodsByClass and sends "actor" in place of "class".
     */
    @GET("/api.php/v1.vod")
    fun getVodsByActor(
        @Query("type") type: Int,
        @Query("actor") actor: String,
        @Query("page") page: Int,
        @Query("limit") limit: Int
    ): Observable<BaseResult<Page<VodBean>>>

    /**
     * Returns PageResult directly rather than BaseResult wrapping a Page, so callers unwrap the
     * response differently from getVodsByClass.
     */
    @GET("/api.php/v1.vod")
    fun searchVods(
        @Query("page") page: Int,
        @Query("limit") limit: Int,
        @Query("wd") wd: String
    ): Observable<PageResult<VodBean>>

    /**
     * rel_limit is passed to the server as given, next to the id of the video to fetch.
     */
    @GET("/api.php/v1.vod/detail")
    fun getVodDetail(
        @Query("vod_id") vodId: Int,
        @Query("rel_limit") relLimit: Int
    ): Observable<BaseResult<VodBean>>

    /**
     * Calls the same endpoint and sends the same query names as getVodsByClass. Only the parameter
     * order and the PageResult wrapper differ, and Retrofit names each query by its annotation,
     * not by its position.
     */
    @GET("/api.php/v1.vod")
    fun getVodPageByClass(
        @Query("type") type: Int,
        @Query("page") page: Int,
        @Query("limit") limit: Int,
        @Query("class") clsName: String
    ): Observable<PageResult<VodBean>>

    /**
     * All four parameters are Strings and are sent exactly as given, so the caller has to format
     * page and limit as numbers itself.
     */
    @GET("/api.php/v1.vod/vodphb")
    fun getRankList(
        @Query("order_by") orderBy: String,
        @Query("type") type: String,
        @Query("page") page: String,
        @Query("limit") limit: String
    ): Observable<BaseResult<RankBean>>

    // ═══════ User ═══════

    @GET("/api.php/v1.user/detail")
    fun getUserInfo(): Observable<BaseResult<UserInfoBean>>

    /**
     * type is the only query parameter, and it selects which config the response returns.
     */
    @GET("/api.php/v1.user/appConfig")
    fun getAppConfig(@Query("type") type: String): Observable<BaseResult<AppConfigBean>>

    @GET("/api.php/v1.user/subUsers")
    fun getSubUsers(
        @Query("page") page: String,
        @Query("limit") limit: String
    ): Observable<BaseResult<MyExpand>>

    @GET("/api.php/v1.user/agentsScore")
    fun getAgentsScore(): Observable<BaseResult<AgentsScoreBean>>

    @GET("/api.php/v1.user/goldTip")
    fun getGoldTip(): Observable<BaseResult<GoldTipBean>>

    @GET("/api.php/v1.user/payTip")
    fun getPayTip(): Observable<BaseResult<PayTipBean>>

    @GET("/api.php/v1.user/userLevelConfig")
    fun getUserLevelConfig(): Observable<BaseResult<ExpandCenter>>

    /**
     * Returns the same Page wrapper as the other paged user lists, with page and limit passed as
     * Strings.
     */
    @GET("/api.php/v1.user/viewLog")
    fun getViewLog(
        @Query("page") page: String,
        @Query("limit") limit: String
    ): Observable<BaseResult<Page<PlayLogBean>>>

    /**
     * This GET takes an order_code, and createOrder POSTs to the same path with a price instead.
     */
    @GET("/api.php/v1.user/order")
    fun getOrder(@Query("order_code") orderCode: String): Observable<BaseResult<OrderBean>>

    @GET("/api.php/v1.user/shareInfo")
    fun getShareInfo(): Observable<BaseResult<ShareInfoBean>>

    // ═══════ User Actions ═══════

    @POST("/api.php/v1.sign")
    fun signIn(): Observable<BaseResult<GetScoreBean>>

    @POST("/api.php/v1.user/shareScore")
    fun claimShareScore(): Observable<BaseResult<ShareBean>>

    @POST("/api.php/v1.upload/user")
    @Multipart
    fun uploadAvatar(@Part file: MultipartBody.Part): Observable<BaseResult<ChangeAvatorBean>>

    @FormUrlEncoded
    @POST("/api.php/v1.user")
    fun updateNickName(@Field("user_nick_name") nickName: String): Observable<BaseResult<String>>

    /**
     * All five fields are sent as Strings in the order the server expects by name. The caller has
     * to supply every one, even if it is empty.
     */
    @FormUrlEncoded
    @POST("/api.php/v1.user/buypopedom")
    fun buyPopedom(
        @Field("type") type: String,
        @Field("id") id: String,
        @Field("sid") sid: String,
        @Field("nid") nid: String,
        @Field("mid") mid: String
    ): Observable<BaseResult<String>>

    @FormUrlEncoded
    @POST("/api.php/v1.user/buy")
    fun buyCard(@Field("card_pwd") cardPwd: String): Observable<BaseResult<CardBuyBean>>

    /**
     * The parameter is named longAttr but is sent under the form field "long".
     */
    @FormUrlEncoded
    @POST("/api.php/v1.user/group")
    fun buyGroup(
        @Field("long") longAttr: String,
        @Field("group_id") groupId: String
    ): Observable<BaseResult<CardBuyBean>>

    /**
     * Like claimShareScore, this POST has no parameters, so it sends an empty body.
     */
    @POST("/api.php/v1.user/changeAgents")
    fun changeAgents(): Observable<BaseResult<ChangeAgentsBean>>

    /**
     * ids is a single String, so any list of ids has to be joined by the caller before this call.
     */
    @DELETE("/api.php/v1.user/ulog")
    fun deleteUserLog(
        @Query("ids") ids: String,
        @Query("type") type: String
    ): Observable<BaseResult<String>>

    /**
     * Shares its path with applyGoldWithdraw. The HTTP method is what tells a record listing apart
     * from a new application.
     */
    @GET("/api.php/v1.user/goldWithdrawApply")
    fun getGoldWithdrawRecords(
        @Query("page") page: String,
        @Query("limit") limit: String
    ): Observable<BaseResult<Page<GoldWithdrawRecordBean>>>

    @FormUrlEncoded
    @POST("/api.php/v1.user/goldWithdrawApply")
    fun applyGoldWithdraw(
        @Field("num") num: String,
        @Field("type") type: String,
        @Field("account") account: String,
        @Field("realname") realname: String
    ): Observable<BaseResult<GoldWithdrawBean>>

    @FormUrlEncoded
    @POST("/api.php/v1.user/order")
    fun createOrder(@Field("price") price: String): Observable<BaseResult<PointPurchseBean>>

    /**
     * Every progress value is sent as a String, so numeric formatting such as how percent is
     * written is up to the caller.
     */
    @FormUrlEncoded
    @POST("/api.php/v1.user/addViewLog")
    fun addViewLog(
        @Field("vod_id") vodId: String,
        @Field("nid") nid: String,
        @Field("source") source: String,
        @Field("percent") percent: String,
        @Field("urlIndex") urlIndex: String,
        @Field("curProgress") curProgress: String,
        @Field("playSourceIndex") playSourceIndex: String
    ): Observable<BaseResult<UserVideo>>

    /**
     * view_seconds is an Int, and Retrofit turns it into its decimal text for the form field.
     */
    @FormUrlEncoded
    @POST("/api.php/v1.user/viewSeconds")
    fun reportViewSeconds(@Field("view_seconds") viewSeconds: Int): Observable<BaseResult<GetScoreBean>>

    @FormUrlEncoded
    @POST("/api.php/v1.user/delVlog")
    fun deleteVlog(@Field("id") id: String): Observable<BaseResult<String>>

    @GET("/api.php/v1.user/task")
    fun getTasks(): Observable<BaseResult<TaskBean>>

    /**
     * The same id, mid and nid triple appears in buyPopedom, but here it is sent as query
     * parameters.
     */
    @GET("/api.php/v1.user/checkVodTrySee")
    fun checkVodTrySee(
        @Query("id") id: String,
        @Query("mid") mid: String,
        @Query("nid") nid: String
    ): Observable<BaseResult<CheckVodTrySeeBean>>

    @GET("/api.php/v1.user/phoneReg")
    fun getOpenRegister(): Observable<BaseResult<OpenRegister>>

    @GET("/api.php/v1.user/groups")
    fun getScoreList(): Observable<BaseResult<ScoreListBean>>

    /**
     * ulog_type picks which kind of user log the paged list returns. addUserLog and deleteUserLog
     * also pass a type.
     */
    @GET("/api.php/v1.user/favs")
    fun getFavorites(
        @Query("page") page: String,
        @Query("limit") limit: String,
        @Query("ulog_type") ulogType: String
    ): Observable<BaseResult<Page<CollectionBean>>>

    /**
     * Posts to the same path that deleteUserLog hits with DELETE, and this call adds one entry
     * keyed by mid, id and type.
     */
    @FormUrlEncoded
    @POST("/api.php/v1.user/ulog")
    fun addUserLog(
        @Field("mid") mid: String,
        @Field("id") id: String,
        @Field("type") type: String
    ): Observable<BaseResult<String>>

    // ═══════ Vod Video ═══════

    @GET("/api.php/v1.vod/videoProgress")
    fun getVideoProgress(
        @Query("vod_id") vodId: String,
        @Query("nid") nid: String,
        @Query("source") source: String
    ): Observable<BaseResult<Long>>

    /**
     * Sends a rid and nid pair, the same names that getComments and postComment use for the target
     * record.
     */
    @FormUrlEncoded
    @POST("/api.php/v1.vod/videoViewRecode")
    fun recordVideoView(
        @Field("rid") rid: String,
        @Field("nid") nid: String
    ): Observable<BaseResult<String>>

    /**
     * score is sent as a String, so any range check on it has to happen before this call.
     */
    @FormUrlEncoded
    @POST("/api.php/v1.vod/score")
    fun scoreVod(
        @Field("id") id: String,
        @Field("score") score: String
    ): Observable<BaseResult<GetScoreBean>>

    // ═══════ Games & Live ═══════

    @GET("/api.php/v1.youxi/index")
    fun getGameIndex(): Observable<BaseResult<TabFourInfo>>

    @GET("/api.php/v1.zhibo/thirdUiName")
    fun getThirdUiName(): Observable<BaseResult<String>>

    // ═══════ Comments ═══════

    @GET("/api.php/v1.comment")
    fun getComments(
        @Query("rid") rid: Int,
        @Query("mid") mid: String,
        @Query("page") page: Int,
        @Query("limit") limit: Int
    ): Observable<BaseResult<Page<CommentBean>>>

    // ═══════ Danmu ═══════

    @POST("/api.php/v1.danmu")
    @FormUrlEncoded
    fun postDanmu(
        @Field("content") content: String,
        @Field("vod_id") vodId: String,
        @Field("at_time") atTime: String
    ): Observable<BaseResult<GetScoreBean>>

    // ═══════ Message ═══════

    @GET("/api.php/v1.message/index")
    fun getMessages(): Observable<BaseResult<MessageBean>>

    /**
     * The id is passed as a query String, so it has to come from the list that getMessages
     * returns.
     */
    @GET("/api.php/v1.message/detail")
    fun getMessageDetail(@Query("id") id: String): Observable<BaseResult<MessageDetail>>

    // ═══════ Feedback (Gbook) ═══════

    @GET("/api.php/v1.gbook")
    fun getFeedbacks(
        @Query("page") page: String,
        @Query("limit") limit: String
    ): Observable<BaseResult<Page<FeedbackBean>>>

    /**
     * Posts to the same path as getFeedbacks. The POST method and the gbook_content field set the
     * two calls apart.
     */
    @POST("/api.php/v1.gbook")
    @FormUrlEncoded
    fun postFeedback(@Field("gbook_content") content: String): Observable<BaseResult<String>>

    // ═══════ Comment ═══════

    @POST("/api.php/v1.comment")
    @FormUrlEncoded
    fun postComment(
        @Field("comment_content") content: String,
        @Field("comment_mid") mid: String,
        @Field("comment_rid") rid: String,
        @Field("comment_id") id: String,
        @Field("comment_pid") pid: String
    ): Observable<BaseResult<String>>

    /**
     * Posts to the same path as postComment but without comment_id and comment_pid, and it parses
     * the reply as a GetScoreBean.
     */
    @POST("/api.php/v1.comment")
    @FormUrlEncoded
    fun postCommentBrief(
        @Field("comment_content") content: String,
        @Field("comment_mid") mid: String,
        @Field("comment_rid") rid: String
    ): Observable<BaseResult<GetScoreBean>>

    // ═══════ Live / Group Chat ═══════

    @GET("/api.php/v1.groupchat")
    fun getGroupChat(): Observable<BaseResult<GroupChatBean>>

    /**
     * Methods declared in this companion can be called from the default argument expressions in
     * the interface above, even though they are private.
     */
    companion object {
        // Decodes the obfuscated strings used as default argument values.
        private fun decode(v: String): String {
            // Output is built one character at a time, so the result has the same length as the
            // input.
            val builder = StringBuilder()
            val chars = v.toCharArray()
            var i = 0
            while (i < chars.size) {
                // The index modulo 4 chooses one of four per-position rules, so the rules repeat
                // every four characters. For example, index 5 gives 5 % 4 = 1 and uses the second
                // key.
                when (i % 4) {
                    // toChar() keeps only the low 16 bits of the XOR result, so any key bits above
                    // bit 15 have no effect on the output.
                    0 -> builder.append((chars[i].code xor 0x49BC3).toChar())
                    1 -> builder.append((chars[i].code xor 0x59C304C3).toChar())
                    2 -> builder.append((chars[i].code xor 0x466300C9).toChar())
                    else -> builder.append(chars[i].code.inv().toChar())
                }
                // The index grows by one each pass, so every character is mapped exactly once.
                i++
            }
            return builder.toString()
        }

        // Same scheme as decode with a different key set; not called anywhere.
        private fun decodeWithInterfaceKey(v: String): String {
            // Runs the same four-position loop as decode and differs only in the three XOR
            // constants.
            val builder = StringBuilder()
            val chars = v.toCharArray()
            var i = 0
            while (i < chars.size) {
                when (i % 4) {
                    0 -> builder.append((chars[i].code xor 0x56635).toChar())
                    1 -> builder.append((chars[i].code xor 0x5A0A0D08).toChar())
                    // This constant is above Int.MAX_VALUE, which makes the literal a Long.
                    // toInt() turns it back into an Int with the same low 32 bits, so that xor can
                    // take an Int operand.
                    2 -> builder.append((chars[i].code xor 0xA062A1D9.toInt()).toChar())
                    else -> builder.append(chars[i].code.inv().toChar())
                }
                i++
            }
            return builder.toString()
        }
    }
}
