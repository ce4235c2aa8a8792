/*
 * Declares the backend's HTTP endpoints for Retrofit as suspend functions. They cover login and
 * account, goods, payment orders and their status, app config and updates, feedback, and
 * statistics. Paths are relative to the Retrofit instance's base URL, except download, whose full
 * URL comes from the caller. Endpoints named WithOutToken sit beside token-based ones for the same
 * kind of data. Functions that declare no return type take no reply data.
 */
package com.welsalia.common.net

import com.welsalia.common.data.bean.AbTestData
import com.welsalia.common.data.bean.AlipayOrderResp
import com.welsalia.common.data.bean.AlipaySignQueryResp
import com.welsalia.common.data.bean.AlipaySignResp
import com.welsalia.common.data.bean.AppPraiseDeviceRecordReq
import com.welsalia.common.data.bean.BindAccountReq
import com.welsalia.common.data.bean.BindAccountResp
import com.welsalia.common.data.bean.Feedback
import com.welsalia.common.data.bean.FuiouPayOrderResp
import com.welsalia.common.data.bean.GoodInfo
import com.welsalia.common.data.bean.HuifuPayOrderResp
import com.welsalia.common.data.bean.LastLoginInfo
import com.welsalia.common.data.bean.LoginReq
import com.welsalia.common.data.bean.LoginResp
import com.welsalia.common.data.bean.OrderStatusWithOutTokenResp
import com.welsalia.common.data.bean.PayOrderReq
import com.welsalia.common.data.bean.SendPhoneCodeReq
import com.welsalia.common.data.bean.SendPhoneCodeResp
import com.welsalia.common.data.bean.ShieldDeviceReq
import com.welsalia.common.data.bean.TrackEventReq
import com.welsalia.common.data.bean.UpdateInfo
import com.welsalia.common.data.bean.User
import com.welsalia.common.data.bean.UserGoodTokenInfo
import com.welsalia.common.data.bean.WeChatOrderResp
import com.welsalia.common.util.AdConfigHelper
import com.welsalia.statistics.db.entity.StatisticsEntity
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Streaming
import retrofit2.http.Url

/**
 * The app's backend. Replies come in [AhzyCommonResponse]; the converter hands back its data.
 */
interface AhzyApi {

    @POST("user/login")
    suspend fun login(@Body req: LoginReq): LoginResp

    /**
     * The appKey and verify values go as HTTP headers, not in the LoginReq body.
     */
    @POST("user/phone-one-key-login")
    suspend fun phoneOneKeyLogin(
        @Header("appKey") appKey: String,
        @Header("verify") verify: String,
        @Body req: LoginReq
    ): LoginResp

    /**
     * Completes the login that sendPhoneCode begins.
     */
    @POST("user/phone-code-login")
    suspend fun phoneCodeLogin(@Body req: LoginReq): LoginResp

    @POST("user/phone-code")
    suspend fun sendPhoneCode(@Body req: SendPhoneCodeReq): SendPhoneCodeResp

    /**
     * The refresh token goes as a query parameter of a POST, not in a body.
     */
    @POST("user/refresh-token")
    suspend fun refreshToken(@Query("refreshToken") refreshToken: String): LoginResp

    @POST("user/logout")
    suspend fun logout()

    @GET("user/info")
    suspend fun getUserInfo(): User

    /**
     * Keyed by the device and the packet hash, both sent as query parameters.
     */
    @GET("user/last-login")
    suspend fun getLastLoginInfo(@Query("device") device: String, @Query("packetSha") packetSha: String): LastLoginInfo

    @POST("user/bind")
    suspend fun bindOtherAccount(@Body bindAccountReq: BindAccountReq): BindAccountResp

    /**
     * goodType may be null; Retrofit then leaves that query parameter out of the request.
     */
    @GET("good/list")
    suspend fun getGoodList(
        @Query("goodType") goodType: String?,
        @Query("channel") channel: String,
        @Query("device") device: String
    ): List<GoodInfo>

    /**
     * Unlike getGoodList, both channel and type are required here, and no device is sent.
     */
    @GET("good/list-without-token")
    suspend fun getGoodListWithOutToken(@Query("channel") channel: String, @Query("goodType") type: String): List<GoodInfo>

    /**
     * The id fills the path: for id 42 the request goes to good/42.
     */
    @GET("good/{id}")
    suspend fun getGoodInfoWithOutToken(@Path("id") id: Long): GoodInfo?

    @POST("good/first-discount")
    suspend fun queryUserFirstDiscountGoodIds(
        @Query("packetSha") packetSha: String,
        @Query("channel") channel: String,
        @Body goodIds: List<Long>
    ): List<Long>?

    @GET("good/token")
    suspend fun getUserGoodTokenInfo(): UserGoodTokenInfo?

    @POST("good/token/consume")
    suspend fun consumeUserOneGoodToken()

    /**
     * alipayOrder, applyAlipayPaySign and applyAlipaySign all take a PayOrderReq. The first two
     * answer with an order reply, the last with a sign reply.
     */
    @POST("pay/alipay/order")
    suspend fun alipayOrder(@Body req: PayOrderReq): AlipayOrderResp

    @POST("pay/alipay/pay-sign")
    suspend fun applyAlipayPaySign(@Body req: PayOrderReq): AlipayOrderResp

    @POST("pay/alipay/sign")
    suspend fun applyAlipaySign(@Body req: PayOrderReq): AlipaySignResp

    /**
     * The trade number fills the path: tradeNo 1001 requests pay/alipay/sign/1001.
     */
    @GET("pay/alipay/sign/{tradeNo}")
    suspend fun queryAlipaySign(@Path("tradeNo") tradeNo: Long): AlipaySignQueryResp

    /** True once the order is paid; every pay kind's orders are looked up here by their number. */
    @GET("pay/order/status")
    suspend fun queryAlipayOrderStatus(
        @Query("packetId") packetId: String,
        @Query("outTradeNo") outTradeNo: String
    ): Boolean

    /**
     * WeChat, Fuiou and Huifu orders share PayOrderReq, but each answers with its own reply type.
     */
    @POST("pay/wechat/order")
    suspend fun weChatOrder(@Body req: PayOrderReq): WeChatOrderResp

    @POST("pay/fuiou/order")
    suspend fun fuiouPayOrder(@Body req: PayOrderReq): FuiouPayOrderResp

    @POST("pay/huifu/order")
    suspend fun huifuPayOrder(@Body req: PayOrderReq): HuifuPayOrderResp

    /**
     * The WithOutToken order calls mirror alipayOrder and weChatOrder. Their status is read
     * through queryOrderStatusWithOutToken, which takes only the trade number.
     */
    @POST("pay/alipay/order-without-token")
    suspend fun alipayOrderWithOutToken(@Body req: PayOrderReq): AlipayOrderResp

    @POST("pay/wechat/order-without-token")
    suspend fun weChatOrderWithOutToken(@Body req: PayOrderReq): WeChatOrderResp

    @GET("pay/order/status-without-token")
    suspend fun queryOrderStatusWithOutToken(@Query("outTradeNo") outTradeNo: String): OrderStatusWithOutTokenResp

    /**
     * The reply is nullable, so callers must handle getting no update info.
     */
    @GET("app/update")
    suspend fun queryUpdateInfo(@Query("packetSha") packetSha: String, @Query("channel") channel: String): UpdateInfo?

    @Streaming
    @GET
    suspend fun download(@Url url: String): ResponseBody?

    @GET("app/ad-config")
    suspend fun getAdConfig(@Query("channel") channel: String, @Query("versionCode") versionCode: Int): AdConfigHelper.AdConfig

    /**
     * The reply is a list of untyped maps, the same shape SearchAdPlugin.init takes as its
     * configList.
     */
    @GET("app/search-ad-config")
    suspend fun getSearchAdConfig(
        @Query("device") device: String,
        @Query("includeManuleMap") includeManuleMap: Boolean
    ): List<Map<String, Any?>>?

    @POST("app/shield-device")
    suspend fun shieldDevice(@Body req: ShieldDeviceReq): Boolean

    /**
     * The reply is nullable, so a reply without an address must be handled.
     */
    @GET("app/email")
    suspend fun getEmail(): String?

    @GET("app/vip-agreement")
    suspend fun getVipAgreement(): String?

    @GET("app/praise-template")
    suspend fun getAppPraiseTemplate(): String

    @POST("app/praise-record")
    suspend fun saveAppPraiseDeviceRecord(@Body req: AppPraiseDeviceRecordReq)

    @POST("app/feedback")
    suspend fun feedback(@Body feedback: Feedback)

    /**
     * The statistics rows go as the JSON body and the channel as a query parameter.
     */
    @POST("statistics/upload")
    suspend fun uploadStatistics(@Body list: List<StatisticsEntity>, @Query("channel") channel: String)

    @POST("statistics/ab-test")
    suspend fun reportAbTestData(@Body abTestData: AbTestData)

    /**
     * The event type fills the path: type click posts to statistics/event/click.
     */
    @POST("statistics/event/{type}")
    suspend fun trackAppEvent(@Path("type") type: String, @Body trackEventReq: TrackEventReq)
}
