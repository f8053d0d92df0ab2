/*
 * Declares the backend's HTTP endpoints as a Retrofit interface. Each method maps to one relative
 * POST path and returns an RxJava Observable of the parsed response type. Most methods are
 * form-url-encoded and send the caller's app-key as their first field. A few take a FieldMap
 * instead, so the map itself must carry that key. app_index, register and AppUpdate send no
 * app-key at all. The request goes out only when the returned Observable is subscribed, and each
 * new subscription repeats it. The companion holds a base URL ending in /api/, against which these
 * relative paths resolve when Retrofit is given it.
 */
package com.quaranix.giggling.net

import com.quaranix.giggling.base.BaseResponse
import com.quaranix.giggling.entity.AddressEntity
import com.quaranix.giggling.entity.AgentStoreListEntity
import com.quaranix.giggling.entity.AliDoOrderEntity
import com.quaranix.giggling.entity.CarGoodslEntity
import com.quaranix.giggling.entity.ChatListEntity
import com.quaranix.giggling.entity.CommentEntity
import com.quaranix.giggling.entity.CommentHuiFuEntity
import com.quaranix.giggling.entity.CommentOkEntity
import com.quaranix.giggling.entity.EditGoodsEntity
import com.quaranix.giggling.entity.EiditeUserEntity
import com.quaranix.giggling.entity.FensEntity
import com.quaranix.giggling.entity.GSearchUserEntity
import com.quaranix.giggling.entity.GoodsDetailEntity
import com.quaranix.giggling.entity.GoodsListEntity
import com.quaranix.giggling.entity.GuanZhuFrendsEntity
import com.quaranix.giggling.entity.HangYeEntity
import com.quaranix.giggling.entity.HeiEntity
import com.quaranix.giggling.entity.HistoryChatListEntity
import com.quaranix.giggling.entity.HomeVideoListEntity
import com.quaranix.giggling.entity.InteractionListEntity
import com.quaranix.giggling.entity.InvoiceEntity
import com.quaranix.giggling.entity.LoginOkEntity
import com.quaranix.giggling.entity.MySaleEntity
import com.quaranix.giggling.entity.NoReadMsgEntity
import com.quaranix.giggling.entity.OrderSettlementEntity
import com.quaranix.giggling.entity.RegisterOkEntity
import com.quaranix.giggling.entity.ReportEntity
import com.quaranix.giggling.entity.ScoreRuleEntity
import com.quaranix.giggling.entity.ScoreViewEntity
import com.quaranix.giggling.entity.SearchStoreEntity
import com.quaranix.giggling.entity.SearchUserEntity
import com.quaranix.giggling.entity.SearchVideoEntity
import com.quaranix.giggling.entity.SendMsgEntity
import com.quaranix.giggling.entity.SubComLogEntity
import com.quaranix.giggling.entity.SubmitOrderEntity
import com.quaranix.giggling.entity.TaskListEntity
import com.quaranix.giggling.entity.TwoAgentListEntity
import com.quaranix.giggling.entity.TwoAgentLookEntity
import com.quaranix.giggling.entity.UpdateEntity
import com.quaranix.giggling.entity.UserInMoneyEntity
import com.quaranix.giggling.entity.UserInfoEntity
import com.quaranix.giggling.entity.UserOrderEntity
import com.quaranix.giggling.entity.UserVideoEntity
import com.quaranix.giggling.entity.VideDanWeiEntity
import com.quaranix.giggling.entity.VideLabelEntity
import com.quaranix.giggling.entity.VideoTokenEntity

import io.reactivex.Observable

import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface ApiService {
    /**
     * 登录
     */
    @FormUrlEncoded
    @POST("user/password_login")
    fun password_login(
        @Field("app-key") appKey: String,
        @Field("phone") phone: String,
        @Field("password") pwd: String
    ): Observable<LoginOkEntity>

    /**
     * Returns the same LoginOkEntity type as password_login, so both login paths can share one
     * response handler. The body carries img_code and sms_code in place of a password.
     */
    @FormUrlEncoded
    @POST("user/sms_login")
    fun sms_login(
        @Field("app-key") appKey: String,
        @Field("phone") phone: String,
        @Field("img_code") img_code: String,
        @Field("sms_code") sms_code: String
    ): Observable<LoginOkEntity>

    /**
     * 发送验证码
     */
    @FormUrlEncoded
    @POST("user/send_sms_code")
    fun send_sms_code(@Field("app-key") appKey: String, @Field("phone") phone: String): Observable<BaseResponse>

    /**
     * Kotlin lets an interface carry a companion object, so the constant is read as
     * ApiService.baseUrl without needing any Retrofit instance.
     */
    companion object {
        // Retrofit requires a base URL to end with a slash. Because every @POST path here lacks a
        // leading slash, a path such as user/password_login is appended after the api segment. A
        // path that began with / would instead replace that segment and drop it.
        const val baseUrl = "https://api.app-host.example/api/"
    }

    /**
     * 行业分类
     */
    @FormUrlEncoded
    @POST("videoedit/get_industry")
    fun get_industry(
        @Field("app-key") appkey: String
    ): Observable<HangYeEntity>

    /**
     * 实名认证
     */
    @FormUrlEncoded
    @POST("authentication/real_name")
    fun real_name(
        @Field("app-key") appkey: String,
        @Field("id_card") id_card: String,
        @Field("id_card_back") id_card_back: String,
        @Field("hand_id_card") hand_id_card: String
    ): Observable<VideDanWeiEntity>

    /**
     * 注册信息
     */
    @FormUrlEncoded
    @POST("user/user_register")
    fun user_register(
        @Field("app-key") appkey: String,
        @Field("user_name") user_name: String,
        @Field("phone") phone: String,
        @Field("img_code") img_code: String,
        @Field("sms_code") sms_code: String,
        @Field("user_password") user_password: String,
        @Field("join_mt_number") join_mt_number: String,
        @Field("is_check") is_check: String
    ): Observable<RegisterOkEntity>


    /**
     * 注册
     */
    @FormUrlEncoded
    @POST("app_register")
    fun register(
        @Field("name") name: String,
        @Field("phone") phone: String,
        @Field("password") password: String,
        @Field("password1") password1: String,
        @Field("invite_code") invite_code: String
    ): Observable<BaseResponse>

    /**
     * page is an Int but goes over the wire as its decimal text: page 2 becomes page=2 in the form
     * body. follow/search_user further down sends the same three keys but posts to a different
     * path and parses GSearchUserEntity.
     */
    @FormUrlEncoded
    @POST("authentication/search_user")
    fun search_user(
        @Field("app-key") appkey: String,
        @Field("search_name") search_name: String,
        @Field("page") page: Int
    ): Observable<SearchUserEntity>

    /**
     * Same shape as search_user, but the query text is keyed as company_name and the result parses
     * as SearchStoreEntity.
     */
    @FormUrlEncoded
    @POST("authentication/search_store")
    fun search_store(
        @Field("app-key") appkey: String,
        @Field("company_name") company_name: String,
        @Field("page") page: Int
    ): Observable<SearchStoreEntity>

    /**
     * Only store_user_id and the app-key are sent. The reply is parsed only as BaseResponse, with
     * no endpoint-specific entity.
     */
    @FormUrlEncoded
    @POST("authentication/apply_two_agent")
    fun apply_two_agent(@Field("app-key") appkey: String, @Field("store_user_id") store_user_id: String): Observable<BaseResponse>

    /**
     * Unlike most paged lists here, this one names the user explicitly with user_id instead of
     * relying on the app-key alone.
     */
    @FormUrlEncoded
    @POST("authentication/two_agent_list")
    fun two_agent_list(
        @Field("app-key") appkey: String,
        @Field("user_id") user_id: String,
        @Field("page") page: Int
    ): Observable<TwoAgentListEntity>

    /**
     * Keyed by two_user_id, the same form key that two_agent_check, two_agent_update and
     * two_agent_delete below take, so one id value addresses the whole group.
     */
    @FormUrlEncoded
    @POST("authentication/two_agent_look")
    fun two_agent_look(
        @Field("app-key") appkey: String,
        @Field("two_user_id") two_user_id: String
    ): Observable<TwoAgentLookEntity>

    /**
     * status and per_of_com are plain strings passed through unchanged. No format or range is
     * enforced on this side, so any checking must happen before the call or on the server.
     */
    @FormUrlEncoded
    @POST("authentication/two_agent_check")
    fun two_agent_check(
        @Field("app-key") appkey: String,
        @Field("two_user_id") two_user_id: String,
        @Field("status") status: String,
        @Field("per_of_com") per_of_com: String
    ): Observable<BaseResponse>

    /**
     * Differs from two_agent_check only by leaving out status; per_of_com is sent alone for the
     * given two_user_id.
     */
    @FormUrlEncoded
    @POST("authentication/two_agent_update")
    fun two_agent_update(
        @Field("app-key") appkey: String,
        @Field("two_user_id") two_user_id: String,
        @Field("per_of_com") per_of_com: String
    ): Observable<BaseResponse>

    /**
     * Sends just the id and the key. The call itself has no confirmation step.
     */
    @FormUrlEncoded
    @POST("authentication/two_agent_delete")
    fun two_agent_delete(
        @Field("app-key") appkey: String,
        @Field("two_user_id") two_user_id: String
    ): Observable<BaseResponse>

    /**
     * This method, order_list_for_agent, my_order, my_sales, agent_sales and sales_list_business
     * all parse into UserOrderEntity. The six order-list views therefore share one response type.
     */
    @FormUrlEncoded
    @POST("order/order_list_business")
    fun order_list_business(
        @Field("app-key") appkey: String,
        @Field("order_type") order_type: String,
        @Field("page") page: Int
    ): Observable<UserOrderEntity>

    /**
     * Sends exactly the same fields as order_list_business; only the path differs, so the same
     * order_type value is read by a different endpoint.
     */
    @FormUrlEncoded
    @POST("order/order_list_for_agent")
    fun order_list_for_agent(
        @Field("app-key") appkey: String,
        @Field("order_type") order_type: String,
        @Field("page") page: Int
    ): Observable<UserOrderEntity>

    /**
     * 默认首页视频列表
     */
    @FormUrlEncoded
    @POST("uservideo/get_five_video")
    fun get_five_video(
        @Field("app-key") appkey: String,
        @Field("video_type") video_type: String,
        @Field("lng") lng: String,
        @Field("lat") lat: String,
        @Field("order_type") order_type: String,
        @Field("order") order: String,
        @Field("industry_id") industry_id: String,
        @Field("page") page: Int
    ): Observable<HomeVideoListEntity>

    /**
     * 获取单位列表
     */
    @FormUrlEncoded
    @POST("uservideo/get_good_unit")
    fun get_good_unit(
        @Field("app-key") appkey: String
    ): Observable<VideDanWeiEntity>


    /**
     * 上传基础视频
     */
    @FormUrlEncoded
    @POST("uservideo/user_upload_video")
    fun user_upload_video(
        @Field("app-key") appkey: String,
        @Field("video_type") video_type: String,
        @Field("title") title: String,
        @Field("tags_id") tags_id: String,
        @Field("cover_img") cover_img: String,
        @Field("arae_id") arae_id: String,
        @Field("lng") lng: String,
        @Field("lat") lat: String,
        @Field("city_name") city_name: String,
        @Field("url") url: String
    ): Observable<BaseResponse>

    /**
     * 上传带商品视频
     */
    @FormUrlEncoded
    @POST("uservideo/user_upload_video")
    fun user_upload_video(
        @Field("app-key") appkey: String,
        @Field("video_type") video_type: String,
        @Field("title") title: String,
        @Field("tags_id") tags_id: String,
        @Field("cover_img") cover_img: String,
        @Field("arae_id") arae_id: String,
        @Field("lng") lng: String,
        @Field("lat") lat: String,
        @Field("city_name") city_name: String,
        @Field("url") url: String,
        @Field("good_title") good_title: String,
        @Field("old_price") old_price: String,
        @Field("now_price") now_price: String,
        @Field("good_imgs") good_imgs: String,
        @Field("descript") descript: String,
        @Field("good_spec") good_spec: String,
        @Field("unit_id") unit_id: String
    ): Observable<BaseResponse>

    /**
     * 获取视频标签
     */
    @FormUrlEncoded
    @POST("Uservideo/getVideLabel")
    fun getVideLabel(@Field("app-key") appkey: String): Observable<VideLabelEntity>

    /**
     * 获取视频上传token
     */
    @FormUrlEncoded
    @POST("upload/getVideoToken")
    fun getVideoToken(@Field("app-key") appkey: String): Observable<VideoTokenEntity>

    /**
     * One of five calls that return VideoTokenEntity, alongside getVideoToken,
     * getListImgUploadToken, getOtherToken and getSntToken. They share the result type but hit
     * separate paths, so callers choose between them by path, not by type.
     */
    @FormUrlEncoded
    @POST("upload/getUserUploadToken")
    fun getUserUploadToken(@Field("app-key") appkey: String): Observable<VideoTokenEntity>

    /**
     * Sends only the video id, with no on/off flag in the body. Whatever state the call changes is
     * decided by the server, and repeating it sends an identical request.
     */
    @FormUrlEncoded
    @POST("videoedit/video_fabulous")
    fun video_fabulous(@Field("app-key") appkey: String, @Field("video_id") video_id: String): Observable<BaseResponse>

    /**
     * Follows the same single-id pattern as video_fabulous, keyed by comment_id instead of
     * video_id.
     */
    @FormUrlEncoded
    @POST("videoedit/comment_fab")
    fun comment_fab(@Field("app-key") appkey: String, @Field("comment_id") comment_id: String): Observable<BaseResponse>

    /**
     * The value is sent under the form key address, whereas set_default and edit_address send
     * their id under address_id.
     */
    @FormUrlEncoded
    @POST("user/delete_address")
    fun delete_address(@Field("app-key") appkey: String, @Field("address") address: String): Observable<BaseResponse>

    /**
     * Sends only the address id. Unlike add_address and edit_address, no is_default field goes
     * with it.
     */
    @FormUrlEncoded
    @POST("user/set_default")
    fun set_default(@Field("app-key") appkey: String, @Field("address_id") address_id: String): Observable<BaseResponse>

    /**
     * Posts message text against an order_id. The result parses as bare BaseResponse, unlike
     * video_comment, which parses CommentOkEntity.
     */
    @FormUrlEncoded
    @POST("order/order_comment")
    fun order_comment(
        @Field("app-key") appkey: String,
        @Field("message") message: String,
        @Field("order_id") order_id: String
    ): Observable<BaseResponse>

    /**
     * 用户信息
     */
    @FormUrlEncoded
    @POST("userinfo/user_info")
    fun user_info(
        @Field("app-key") appkey: String,
        @Field("member_user_id") member_user_id: String
    ): Observable<UserInfoEntity>

    /**
     * 用户视频
     */
    @FormUrlEncoded
    @POST("userinfo/user_video")
    fun user_video(
        @Field("app-key") appkey: String,
        @Field("member_user_id") member_user_id: String,
        @Field("video_type") video_type: String,
        @Field("page") page: Int
    ): Observable<UserVideoEntity>

    /**
     * Returns one page of the top-level comments for a video. Replies under a single comment come
     * from get_comment_reply, keyed by comment_id.
     */
    @FormUrlEncoded
    @POST("videoedit/get_video_comment")
    fun get_video_comment(
        @Field("app-key") appkey: String,
        @Field("video_id") video_id: String,
        @Field("page") page: Int
    ): Observable<CommentEntity>

    /**
     * The comment text goes under com_cont. comment_reply further down sends its reply text under
     * content instead.
     */
    @FormUrlEncoded
    @POST("videoedit/video_comment")
    fun video_comment(
        @Field("app-key") appkey: String,
        @Field("com_cont") com_cont: String,
        @Field("video_id") video_id: String
    ): Observable<CommentOkEntity>

    /**
     * Paged in the same way as get_video_comment, but keyed by comment_id, and the result parses
     * as CommentHuiFuEntity.
     */
    @FormUrlEncoded
    @POST("videoedit/get_comment_reply")
    fun get_comment_reply(
        @Field("app-key") appkey: String,
        @Field("comment_id") comment_id: String,
        @Field("page") page: Int
    ): Observable<CommentHuiFuEntity>

    @POST("app_index")
    fun app_index(): Observable<BaseResponse>

    /**
     * Sends both type and page. company_change_money below returns the same UserInMoneyEntity
     * without a type field, so one parser handles both replies.
     */
    @FormUrlEncoded
    @POST("userinfo/user_in_money")
    fun user_in_money(
        @Field("app-key") appkey: String,
        @Field("type") type: String,
        @Field("page") page: Int
    ): Observable<UserInMoneyEntity>

    /**
     * Same result type as user_in_money, but the request is paged by page alone.
     */
    @FormUrlEncoded
    @POST("userinfo/company_change_money")
    fun company_change_money(@Field("app-key") appkey: String, @Field("page") page: Int): Observable<UserInMoneyEntity>

    /**
     * Only the app-key and page are sent; the reply parses as AgentStoreListEntity.
     */
    @FormUrlEncoded
    @POST("userinfo/agent_store_list")
    fun agent_store_list(@Field("app-key") appkey: String, @Field("page") page: Int): Observable<AgentStoreListEntity>

    //投诉举报
    @FormUrlEncoded
    @POST("user/report_video")
    fun report_video(
        @Field("app-key") appkey: String, @Field("report_type") report_type: String,
        @Field("source_id") source_id: String, @Field("report_classid") report_classid: String
    ): Observable<BaseResponse>

    //获取举报理由
    @FormUrlEncoded
    @POST("user/get_report_class")
    fun get_report_class(@Field("app-key") appkey: String): Observable<ReportEntity>

    /**
     * Annotation order does not matter to Retrofit. This call sends no app-key, only v and system,
     * both as strings exactly as given.
     */
    @POST("update/AppUpdate")
    @FormUrlEncoded
    fun AppUpdate(@Field("v") v: String, @Field("system") system: String): Observable<UpdateEntity>
    ///////////////////////////////////////////////////////////////////////////
    // 关注  / 好友 / 粉丝 / 拉黑
    ///////////////////////////////////////////////////////////////////////////

    //搜索用户
    @FormUrlEncoded
    @POST("follow/search_user")
    fun fsearch_user(
        @Field("app-key") appkey: String, @Field("search_name") search_name: String,
        @Field("page") page: Int
    ): Observable<GSearchUserEntity>

    //关注
    @FormUrlEncoded
    @POST("follow/follow_user")
    fun follow_user(@Field("app-key") appkey: String, @Field("fllow_user_id") fllow_user_id: String): Observable<BaseResponse>

    //忘记密码
    @FormUrlEncoded
    @POST("user/forget_password")
    fun forget_password(
        @Field("app-key") appkey: String, @Field("phone") phone: String,
        @Field("img_code") img_code: String, @Field("sms_code") sms_code: String,
        @Field("new_password") new_password: String
    ): Observable<BaseResponse>

    //拉黑列表
    @FormUrlEncoded
    @POST("user/my_block")
    fun my_block(@Field("app-key") appkey: String): Observable<HeiEntity>

    //拉黑
    @FormUrlEncoded
    @POST("follow/block")
    fun block(@Field("app-key") appkey: String, @Field("block_userId") block_userId: String): Observable<BaseResponse>

    //我的互动
    @FormUrlEncoded
    @POST("user/get_interaction_msg")
    fun get_interaction_msg(@Field("app-key") appkey: String, @Field("page") page: Int): Observable<InteractionListEntity>

    //我的粉丝
    @FormUrlEncoded
    @POST("user/my_fans")
    fun my_fans(@Field("app-key") appkey: String, @Field("page") page: Int): Observable<FensEntity>

    ///////////////////////////////////////////////////////////////////////////
    // 聊天接口
    ///////////////////////////////////////////////////////////////////////////
    //获取聊天列表
    @FormUrlEncoded
    @POST("user/chat_list")
    fun chat_list(@Field("app-key") appkey: String, @Field("page") page: Int): Observable<ChatListEntity>

    //发送信息
    @FormUrlEncoded
    @POST("user/send_to_msg")
    fun send_to_msg(
        @Field("app-key") appkey: String, @Field("to_user_id") to_user_id: String,
        @Field("content") content: String
    ): Observable<SendMsgEntity>

    //获取未读信息
    @FormUrlEncoded
    @POST("user/get_no_read_msg")
    fun get_no_read_msg(
        @Field("app-key") appkey: String, @Field("from_user_id") from_user_id: String
    ): Observable<NoReadMsgEntity>

    //获取聊天记录
    @FormUrlEncoded
    @POST("user/get_chat_history")
    fun get_chat_history(
        @Field("app-key") appkey: String,
        @Field("to_user_id") to_user_id: String,
        @Field("page") page: Int,
        @Field("page_size") page_size: Int
    ): Observable<HistoryChatListEntity>

    //积分说明
    @FormUrlEncoded
    @POST("score/scoreRule")
    fun scoreRule(@Field("app-key") appkey: String): Observable<ScoreRuleEntity>

    //积分页面数据
    @FormUrlEncoded
    @POST("score/score_view_data")
    fun score_view_data(@Field("app-key") appkey: String): Observable<ScoreViewEntity>

    //每日签到
    @FormUrlEncoded
    @POST("score/daKa")
    fun daKa(@Field("app-key") appkey: String): Observable<BaseResponse>

    /**
     * lookVideo and each share_* call below post only the app-key, each to its own score path. The
     * path alone identifies the event, so a new event needs a new method rather than a new
     * parameter.
     */
    @FormUrlEncoded
    @POST("score/lookVideo")
    fun lookVideo(@Field("app-key") appkey: String): Observable<BaseResponse>

    /**
     * The body is the app-key alone, as in the other score calls.
     */
    @FormUrlEncoded
    @POST("score/share_wx")
    fun share_wx(@Field("app-key") appkey: String): Observable<BaseResponse>

    /**
     * Same single-key body as share_wx; only the path differs.
     */
    @FormUrlEncoded
    @POST("score/share_circle")
    fun share_circle(@Field("app-key") appkey: String): Observable<BaseResponse>

    /**
     * Same single-key body as share_wx; only the path differs.
     */
    @FormUrlEncoded
    @POST("score/share_qq")
    fun share_qq(@Field("app-key") appkey: String): Observable<BaseResponse>

    /**
     * Same single-key body as share_wx; only the path differs.
     */
    @FormUrlEncoded
    @POST("score/share_qq_circle")
    fun share_qq_circle(@Field("app-key") appkey: String): Observable<BaseResponse>

    /**
     * The last of the score share paths. Like the others it returns bare BaseResponse, so the
     * reply carries no endpoint-specific data.
     */
    @FormUrlEncoded
    @POST("score/share_weibo")
    fun share_weibo(@Field("app-key") appkey: String): Observable<BaseResponse>

    /**
     * Posts only a url. user_upload_video, by contrast, sends the url together with title, tags,
     * cover and location fields.
     */
    @FormUrlEncoded
    @POST("uservideo/insert_video")
    fun insert_video(@Field("app-key") appkey: String, @Field("url") url: String): Observable<BaseResponse>

    /**
     * All six fields are required Strings, so pid and cover_reply_id are always present in the
     * body, even as empty strings. Retrofit only leaves out a field whose value is null, and these
     * types rule null out.
     */
    @FormUrlEncoded
    @POST("videoedit/comment_reply")
    fun comment_reply(
        @Field("app-key") appkey: String,
        @Field("reply_type") reply_type: String,
        @Field("comment_id") comment_id: String,
        @Field("pid") pid: String,
        @Field("cover_reply_id") cover_reply_id: String,
        @Field("content") content: String
    ): Observable<BaseResponse>

    /**
     * Filters by search_name, video_type, industry_id and arae_id together. Every filter is a
     * required String, so an unused filter must still be sent with some value rather than omitted.
     */
    @FormUrlEncoded
    @POST("uservideo/search_video")
    fun search_video(
        @Field("app-key") appkey: String,
        @Field("search_name") search_name: String,
        @Field("video_type") video_type: String,
        @Field("industry_id") industry_id: String,
        @Field("arae_id") arae_id: String,
        @Field("page") page: Int
    ): Observable<SearchVideoEntity>

    //我的关注
    @FormUrlEncoded
    @POST("follow/my_follow")
    fun my_follow(@Field("app-key") appkey: String, @Field("page") page: Int): Observable<GuanZhuFrendsEntity>

    //我的好友
    @FormUrlEncoded
    @POST("follow/my_friends")
    fun my_friends(@Field("app-key") appkey: String, @Field("page") page: Int): Observable<GuanZhuFrendsEntity>

    /**
     * Shares its name with the three-argument ali_do_order further down, but posts to
     * Alipay/personal_authentication. Kotlin picks the overload by argument count: calling with
     * only the app-key reaches this path, not alipay/ali_do_order.
     */
    @FormUrlEncoded
    @POST("Alipay/personal_authentication")
    fun ali_do_order(@Field("app-key") appkey: String): Observable<AliDoOrderEntity>

    /**
     * Only the app-key is sent. The result type AliDoOrderEntity is shared with infoStr,
     * app_task_wait_pay, release_task and both ali_do_order overloads.
     */
    @FormUrlEncoded
    @POST("Alipay/ali_company_app_pay")
    fun ali_company_app_pay(@Field("app-key") appkey: String): Observable<AliDoOrderEntity>

    /**
     * money is a String, so the amount goes out exactly as the caller formatted it, for example
     * "10.50". No numeric check happens here.
     */
    @FormUrlEncoded
    @POST("alipay/ali_withdrawal")
    fun ali_withdrawal(
        @Field("app-key") appkey: String,
        @Field("money") money: String
    ): Observable<BaseResponse>

    /**
     * Fields come only from the map, so "app-key" must be one of its entries. Each value is sent
     * through toString. Retrofit rejects null keys or values, which Map<String, Any> already rules
     * out in Kotlin, and a wildcard type, which @JvmSuppressWildcards keeps out.
     */
    @FormUrlEncoded
    @POST("authentication/index")
    fun index(@FieldMap map: Map<String, @JvmSuppressWildcards Any>): Observable<BaseResponse>

    /**
     * Seven required fields. ti_chen is a String passed unchanged; edit_sale_tichen later updates
     * the same key for a user_id.
     */
    @FormUrlEncoded
    @POST("authentication/add_sale")
    fun add_sale(
        @Field("app-key") appkey: String,
        @Field("id_card") id_card: String,
        @Field("id_card_back") id_card_back: String,
        @Field("member_userId") member_userId: String,
        @Field("mt_num") mt_num: String,
        @Field("phone") phone: String,
        @Field("ti_chen") ti_chen: String
    ): Observable<BaseResponse>

    /**
     * Identifies the target by user_id, whereas add_sale identified the person by member_userId.
     * ti_chen is again sent as given.
     */
    @FormUrlEncoded
    @POST("authentication/edit_sale_tichen")
    fun edit_sale_tichen(
        @Field("app-key") appkey: String,
        @Field("user_id") user_id: String,
        @Field("ti_chen") ti_chen: String
    ): Observable<BaseResponse>

    /**
     * Sends only user_id with the key; the reply parses as bare BaseResponse.
     */
    @FormUrlEncoded
    @POST("authentication/delete_sale")
    fun delete_sale(
        @Field("app-key") appkey: String,
        @Field("user_id") user_id: String
    ): Observable<BaseResponse>

    /**
     * Paged list parsed as MySaleEntity. It is distinct from my_sales further down, which posts to
     * order/my_sales and parses UserOrderEntity.
     */
    @FormUrlEncoded
    @POST("authentication/my_sale")
    fun my_sale(
        @Field("app-key") appkey: String,
        @Field("page") page: Int
    ): Observable<MySaleEntity>

    //个人信息 基本数据 编辑
    @FormUrlEncoded
    @POST("user/edit_user_info")
    fun edit_user_info(
        @Field("app-key") appkey: String,
        @Field("type") type: String,
        @Field("user_id") user_id: String
    ): Observable<EiditeUserEntity>

    //编辑信息保存
    @FormUrlEncoded
    @POST("user/edit_user_save")
    fun edit_user_save(
        @FieldMap map: Map<String, @JvmSuppressWildcards Any>
    ): Observable<BaseResponse>

    //获取图片上传token
    @FormUrlEncoded
    @POST("upload/getListImgUploadToken")
    fun getListImgUploadToken(@Field("app-key") appkey: String): Observable<VideoTokenEntity>

    //获取其他上传token
    @FormUrlEncoded
    @POST("upload/getOtherToken")
    fun getOtherToken(@Field("app-key") appkey: String): Observable<VideoTokenEntity>

    //按文件名获取上传token
    @FormUrlEncoded
    @POST("upload/getSntToken")
    fun getSntToken(
        @Field("app-key") appkey: String,
        @Field("vname") vname: String
    ): Observable<VideoTokenEntity>

    //下单结算
    @FormUrlEncoded
    @POST("order/order_settlement")
    fun order_settlement(
        @FieldMap map: Map<String, @JvmSuppressWildcards Any>
    ): Observable<OrderSettlementEntity>

    //提交订单
    @FormUrlEncoded
    @POST("order/submit_order")
    fun submit_order(
        @FieldMap map: Map<String, @JvmSuppressWildcards Any>
    ): Observable<SubmitOrderEntity>

    //删除购物车商品
    @FormUrlEncoded
    @POST("cart/delete_cart")
    fun delete_cart(
        @Field("app-key") appkey: String,
        @Field("ids") ids: String
    ): Observable<BaseResponse>

    //修改购物车数量
    @FormUrlEncoded
    @POST("cart/cart_num")
    fun cart_num(
        @Field("app-key") appkey: String,
        @Field("cart_id") cart_id: String,
        @Field("type") type: String
    ): Observable<BaseResponse>

    //发票列表
    @FormUrlEncoded
    @POST("Invoice/my_invoice_list")
    fun my_invoice_list(
        @Field("app-key") appkey: String,
        @Field("page") page: Int
    ): Observable<InvoiceEntity>

    //删除发票
    @FormUrlEncoded
    @POST("Invoice/delete_invoice")
    fun delete_invoice(
        @Field("app-key") appkey: String,
        @Field("invoice_id") invoice_id: String
    ): Observable<BaseResponse>

    //新增发票
    @FormUrlEncoded
    @POST("Invoice/add_incoice")
    fun add_incoice(
        @FieldMap map: Map<String, @JvmSuppressWildcards Any>
    ): Observable<BaseResponse>

    //绑定支付宝
    @FormUrlEncoded
    @POST("alipay/zfb_bind")
    fun zfb_bind(
        @Field("app-key") appkey: String,
        @Field("ali_user_id") ali_user_id: String
    ): Observable<BaseResponse>

    //订单列表
    @FormUrlEncoded
    @POST("order/my_order")
    fun my_order(
        @Field("app-key") appkey: String,
        @Field("order_type") order_type: String,
        @Field("page") page: Int
    ): Observable<UserOrderEntity>

    /**
     * logistics_name and logistics_num are sent verbatim alongside order_id, and the reply is a
     * bare BaseResponse.
     */
    @FormUrlEncoded
    @POST("order/deliver_goods")
    fun deliver_goods(
        @Field("app-key") appkey: String,
        @Field("order_id") order_id: String,
        @Field("logistics_name") logistics_name: String,
        @Field("logistics_num") logistics_num: String
    ): Observable<BaseResponse>

    /**
     * The overload that actually posts to alipay/ali_do_order. Both order_num and order_num_type
     * are required strings, sent next to the app-key.
     */
    @FormUrlEncoded
    @POST("alipay/ali_do_order")
    fun ali_do_order(
        @Field("app-key") appkey: String,
        @Field("order_num") order_num: String,
        @Field("order_num_type") order_num_type: String
    ): Observable<AliDoOrderEntity>

    //子公司记录
    @FormUrlEncoded
    @POST("userinfo/sub_com_log")
    fun sub_com_log(@Field("app-key") appkey: String, @Field("page") page: Int): Observable<SubComLogEntity>

    /**
     * A single-key call that parses AliDoOrderEntity, like the other Alipay requests.
     */
    @FormUrlEncoded
    @POST("alipay/infoStr")
    fun infoStr(@Field("app-key") appkey: String): Observable<AliDoOrderEntity>

    /**
     * Sends only video_id with the key; the reply is a bare BaseResponse.
     */
    @FormUrlEncoded
    @POST("user/forward_video")
    fun forward_video(
        @Field("app-key") appkey: String,
        @Field("video_id") video_id: String
    ): Observable<BaseResponse>

    /**
     * Takes a task_id and returns AliDoOrderEntity, the same type release_task returns, so both
     * replies go through one parser.
     */
    @FormUrlEncoded
    @POST("alipay/app_task_wait_pay")
    fun app_task_wait_pay(
        @Field("app-key") appkey: String,
        @Field("task_id") task_id: String
    ): Observable<AliDoOrderEntity>

    /**
     * Sits under the wxapiv3 path prefix, unlike the task/ calls below, although it uses the same
     * task_id key.
     */
    @FormUrlEncoded
    @POST("wxapiv3/delete_task")
    fun delete_task(
        @Field("app-key") appkey: String,
        @Field("task_id") task_id: String
    ): Observable<BaseResponse>

    /**
     * imgs is a single String, so several images have to be packed into one value by the caller.
     * money, as in ali_withdrawal, is passed as text.
     */
    @FormUrlEncoded
    @POST("alipay/release_task")
    fun release_task(
        @Field("app-key") appkey: String,
        @Field("task_title") task_title: String,
        @Field("content") content: String,
        @Field("imgs") imgs: String,
        @Field("contacts_name") contacts_name: String,
        @Field("contacts_phone") contacts_phone: String,
        @Field("money") money: String
    ): Observable<AliDoOrderEntity>

    //我的任务
    @FormUrlEncoded
    @POST("task/my_task_list")
    fun my_task_list(@Field("app-key") appkey: String, @Field("page") page: Int): Observable<TaskListEntity>

    //我的接收任务
    @FormUrlEncoded
    @POST("task/my_receive_task_list")
    fun my_receive_task_list(@Field("app-key") appkey: String, @Field("page") page: Int): Observable<TaskListEntity>

    /**
     * Sends a user_id as well as page, unlike my_task_list and my_receive_task_list, which send
     * only the app-key and page. All three parse TaskListEntity.
     */
    @FormUrlEncoded
    @POST("task/task_list")
    fun task_list(
        @Field("app-key") appkey: String,
        @Field("user_id") user_id: String,
        @Field("page") page: Int
    ): Observable<TaskListEntity>

    /**
     * receive_task, complete_task and publisher_sure each send only task_id with the key and
     * differ by path alone. Which task state each step moves to, and in what order the steps are
     * allowed, is left to the server.
     */
    @FormUrlEncoded
    @POST("task/receive_task")
    fun receive_task(
        @Field("app-key") appkey: String,
        @Field("task_id") task_id: String
    ): Observable<BaseResponse>

    /**
     * Same two fields as receive_task; only the path differs.
     */
    @FormUrlEncoded
    @POST("task/complete_task")
    fun complete_task(
        @Field("app-key") appkey: String,
        @Field("task_id") task_id: String
    ): Observable<BaseResponse>

    /**
     * Same two fields as receive_task; only the path differs.
     */
    @FormUrlEncoded
    @POST("task/publisher_sure")
    fun publisher_sure(
        @Field("app-key") appkey: String,
        @Field("task_id") task_id: String
    ): Observable<BaseResponse>

    /**
     * num is a String, so a quantity of 2 goes out as "2". video_id, goods_space_id and goods_id
     * are all required, so each must be supplied when adding to the cart.
     */
    @FormUrlEncoded
    @POST("cart/cart_add")
    fun cart_add(
        @Field("app-key") appkey: String,
        @Field("num") num: String,
        @Field("video_id") video_id: String,
        @Field("goods_space_id") goods_space_id: String,
        @Field("goods_id") goods_id: String
    ): Observable<BaseResponse>

    /**
     * Has no paging field, so the whole cart comes back as one CarGoodslEntity.
     */
    @FormUrlEncoded
    @POST("cart/my_cart")
    fun my_cart(@Field("app-key") appkey: String): Observable<CarGoodslEntity>

    //地址列表
    @FormUrlEncoded
    @POST("user/my_address_list")
    fun my_address_list(
        @Field("app-key") appkey: String
    ): Observable<AddressEntity>

    /**
     * Sends the same fields as add_address plus address_id, so an edit reuses the add form's
     * values and appends the id.
     */
    @FormUrlEncoded
    @POST("user/edit_address")
    fun edit_address(
        @Field("app-key") appkey: String,
        @Field("name") name: String,
        @Field("phone") phone: String,
        @Field("address") address: String,
        @Field("is_default") is_default: String,
        @Field("address_id") address_id: String
    ): Observable<BaseResponse>

    /**
     * sales_imgs is one String, like imgs in release_task. sales_type and sales_reason are passed
     * through unchecked.
     */
    @FormUrlEncoded
    @POST("order/after_sales")
    fun after_sales(
        @Field("app-key") appkey: String,
        @Field("order_id") order_id: String,
        @Field("sales_reason") sales_reason: String,
        @Field("sales_type") sales_type: String,
        @Field("sales_imgs") sales_imgs: String
    ): Observable<BaseResponse>

    /**
     * Keyed by order_id only, the same key after_sales uses.
     */
    @FormUrlEncoded
    @POST("order/cancle_sales")
    fun cancle_sales(
        @Field("app-key") appkey: String,
        @Field("order_id") order_id: String
    ): Observable<BaseResponse>

    //收藏
    @FormUrlEncoded
    @POST("user/user_collec")
    fun user_collec(@Field("app-key") appkey: String, @Field("video_id") video_id: String): Observable<BaseResponse>

    //获取视频
    @FormUrlEncoded
    @POST("uservideo/get_good_video")
    fun get_good_video(@Field("app-key") appkey: String, @Field("video_id") video_id: String): Observable<GoodsDetailEntity>

    /**
     * is_default is a String, not a Boolean, so the caller supplies the exact text the server
     * reads for the flag.
     */
    @FormUrlEncoded
    @POST("user/add_address")
    fun add_address(
        @Field("app-key") appkey: String,
        @Field("name") name: String,
        @Field("phone") phone: String,
        @Field("address") address: String,
        @Field("is_default") is_default: String
    ): Observable<BaseResponse>

    /**
     * Posts under wxapiv3, like delete_task, and is keyed by order_id.
     */
    @FormUrlEncoded
    @POST("wxapiv3/receiving")
    fun receiving(@Field("app-key") appkey: String, @Field("order_id") order_id: String): Observable<BaseResponse>

    /**
     * Sends only order_id with the key; the reply is a bare BaseResponse.
     */
    @FormUrlEncoded
    @POST("order/cancel_order")
    fun cancel_order(
        @Field("app-key") appkey: String,
        @Field("order_id") order_id: String
    ): Observable<BaseResponse>

    /**
     * Same two fields as cancel_order; only the path differs.
     */
    @FormUrlEncoded
    @POST("order/delete_order")
    fun delete_order(

        @Field("app-key") appkey: String,
        @Field("order_id") order_id: String
    ): Observable<BaseResponse>

    /**
     * order_by is sent as given.
     */
    @FormUrlEncoded
    @POST("order/goods_list")
    fun goods_list(
        @Field("app-key") appkey: String,
        @Field("order_by") order_by: String,
        @Field("page") page: Int
    ): Observable<GoodsListEntity>

    /**
     * Returns EditGoodsEntity for one goods_id. edit_goods_data below sends the goods fields back
     * for the same goods_id.
     */
    @FormUrlEncoded
    @POST("order/edit_goods")
    fun edit_goods(@Field("app-key") appkey: String, @Field("goods_id") goods_id: String): Observable<EditGoodsEntity>

    /**
     * goods_status is sent as a String exactly as given, next to goods_id.
     */
    @FormUrlEncoded
    @POST("order/edit_good_status")
    fun edit_good_status(
        @Field("app-key") appkey: String,
        @Field("goods_status") goods_status: String,
        @Field("goods_id") goods_id: String
    ): Observable<BaseResponse>

    /**
     * Ten required Strings. descript and good_imgs, and also unit_id and good_spec, appear in the
     * opposite order from user_upload_video's goods overload. Form keys still come out right, but
     * a positional Kotlin call copied from that overload would compile and send swapped values.
     */
    @FormUrlEncoded
    @POST("order/edit_goods_data")
    fun edit_goods_data(
        @Field("app-key") appkey: String,
        @Field("goods_id") goods_id: String,
        @Field("good_title") good_title: String,
        @Field("old_price") old_price: String,
        @Field("now_price") now_price: String,
        @Field("descript") descript: String,
        @Field("good_imgs") good_imgs: String,
        @Field("unit_id") unit_id: String,
        @Field("good_spec") good_spec: String,
        @Field("video_id") video_id: String
    ): Observable<BaseResponse>

    //我的销售
    @FormUrlEncoded
    @POST("order/my_sales")
    fun my_sales(
        @Field("app-key") appkey: String,
        @Field("page") page: Int
    ): Observable<UserOrderEntity>

    //带货中心
    @FormUrlEncoded
    @POST("order/agent_sales")
    fun agent_sales(
        @Field("app-key") appkey: String,
        @Field("page") page: Int
    ): Observable<UserOrderEntity>

    /**
     * The last of the paged order lists that share UserOrderEntity. It sends only the key and
     * page.
     */
    @FormUrlEncoded
    @POST("order/sales_list_business")
    fun sales_list_business(
        @Field("app-key") appkey: String,
        @Field("page") page: Int
    ): Observable<UserOrderEntity>
}
