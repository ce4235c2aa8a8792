package com.welsalia.common

import android.app.Activity
import android.app.Application
import com.welsalia.base.util.CodesUtils
import com.welsalia.base.util.DeviceUtil
import com.welsalia.common.common.SensorsDataHelper
import com.welsalia.common.common.UserManager
import com.welsalia.common.data.bean.AuthTokenInfo
import com.welsalia.common.data.bean.GoodInfo
import com.welsalia.common.data.bean.LoginReq
import com.welsalia.common.data.bean.LoginType
import com.welsalia.common.data.bean.StoreAdvertisingEventOp
import com.welsalia.common.data.bean.User
import com.welsalia.common.net.AhzyApi
import com.welsalia.common.plugin.IGravityEnginePlugin
import com.welsalia.common.plugin.IStoreAdvertisingPlugin
import com.welsalia.common.util.Base64Util
import com.welsalia.common.util.CryptoUtil
import app.net.ApiHeaders
import storage.SpUtils
import org.koin.java.KoinJavaComponent.get
import org.json.JSONObject
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

object AhzyLib {

    private var mGravityEnginePlugin: IGravityEnginePlugin? = null
    private var mStoreAdvertisingPlugin: IStoreAdvertisingPlugin? = null

    internal var mAhzyConfig: AhzyConfig = AhzyConfig()

    suspend fun deviceNumLogin(function: suspend (success: Boolean, userInfo: User?, error: String?) -> Unit) {

        val app = get<Application>(Application::class.java)

        try {
            // 修改token头变量
            ApiHeaders.COMMON_HEADERS["Authorization"] = "Basic YXBwOmFwcA=="

            val time = System.currentTimeMillis()

            val deviceId = DeviceUtil.getDeviceId(app)

            // 登录验签处理
            val packetSha = CryptoUtil.desEncrypt((app as IAhzyParamsProvider).getPacketSha())

            val sign =
                CodesUtils.md5("type=DEVICE_NUM" + "packetSha=" + packetSha + "loginId=" + deviceId + "timeStamp=" + time)

            val resp = mAhzyConfig.userProxy.login(
                LoginReq(
                    sign = sign,
                    channel = getUmengChannel(app),
                    imei = Base64Util.base64(deviceId),
                    androidId = Base64Util.base64(deviceId),
                    packetSha = packetSha,
                    type = "DEVICE_NUM",
                    version = (app as IAhzyParamsProvider).getVersionCode(),
                    timeStamp = time
                )
            ) ?: throw Exception("no user manage proxy")


            // 保存用户信息
            val user = resp.user_info!!
            val authTokenInfo = AuthTokenInfo.copyFromLoginResp(resp)
            user.loginType.postValue("DEVICE_NUM")
            UserManager.setUser(app, user, authTokenInfo)
            // 添加公共参数
            ApiHeaders.COMMON_HEADERS["Authorization"] = authTokenInfo.finalToken()

            // app是否是首次登陆
            UserManager.isFirstLogin(app)
            // 神策上报登录
            SensorsDataHelper.trackAppLoginEvent(LoginType.DEVICE_NUM)
            // 引力上报登陆
            gravityEngineUserLogin()
            // 全局设置是否是设备号登录
            setLastLoginType(LoginType.DEVICE_NUM)
            function(true, user, null)

        } catch (e: Exception) {
            addFailStatistics("device_num_login", e)
            function(false, null, e.message)
        } finally {
            if (ApiHeaders.COMMON_HEADERS["Authorization"] == "Basic YXBwOmFwcA==") {
                ApiHeaders.COMMON_HEADERS["Authorization"] =
                    UserManager.getAuthTokenInfo(app)?.finalToken()
            }
        }
    }

    /**
     * 富友支付宝支付
     */
    fun fuiouAliPay(
        activity: Activity,
        goodName: String,
        goodId: Long,
        payPriceYuan: Double,
        isTest: Boolean? = null,
        unifiedOrderBodyMap: Map<String, Any?>? = null,
        callback: (success: Boolean, code: Int, msg: String) -> Unit,
    ) {
        val app = get<Application>(Application::class.java)
        val user = UserManager.getUser(app)
        if (user == null) {
            callback.invoke(false, 10004, "please login first!!!")
            return
        }
        pauseBgSplashAd()

        MainScope().launch {
            FuiouPayCoroutine(
                activity,
                goodName,
                payPriceYuan,
                callback,
                app,
                goodId,
                user,
                isTest,
                unifiedOrderBodyMap
            )
        }
    }

    /**
     * 富友微信支付
     */
    fun fuiouWepay(
        activity: Activity,
        goodName: String,
        goodId: Long,
        payPriceYuan: Double,
        isTest: Boolean? = null,
        unifiedOrderBodyMap: Map<String, Any?>? = null,
        callback: (success: Boolean, code: Int, msg: String) -> Unit,
    ) {
        val app = get<Application>(Application::class.java)
        val user = UserManager.getUser(app)
        if (user == null) {
            callback.invoke(false, 10004, "please login first!!!")
            return
        }
        pauseBgSplashAd()
        MainScope().launch {
            FuiouWepayCoroutine(
                activity,
                goodName,
                payPriceYuan,
                callback,
                app,
                goodId,
                user,
                isTest,
                unifiedOrderBodyMap
            )
        }
    }

    val ahzyConfig: AhzyConfig get() = mAhzyConfig

    fun getAppPraiseContent(): String {
        val app = get<Application>(Application::class.java)
        GlobalScope.launch {
            AppPraiseContentCoroutine(app)
        }
        return SpUtils.spGetString(app, "comment_content", "")!!

    }

    /**
     * 获取当前的sdk版本
     */
    val bdEngineSdkVersion get() = if (arrayOf("kuaishou").contains(getUmengChannel(get<Application>(Application::class.java))).not()) "2.0.0" else null

    /**
     * 获取api里面配置的收集email，返回null代表未配置或者没有返回。
     */
    suspend fun getContactEmail(): String? {
        val ahzyApi = get<AhzyApi>(AhzyApi::class.java)
        return ahzyApi.getEmail()
    }

    internal fun getCvTypeStoreAdvertisingEventOpList(cvType: String?): List<StoreAdvertisingEventOp>? {
        return mStoreAdvertisingPlugin?.getCvTypeStoreAdvertisingEventOpList(cvType)
    }

    suspend fun getGoodInfoById(id: Long): GoodInfo? {

        val ahzyApi = get<AhzyApi>(AhzyApi::class.java)

        return ahzyApi.getGoodInfoWithOutToken(
            id
        )

    }

    /**
     * 获取后台配置的商品。
     * [channel] 当渠道为null是获取所有使用的是apk使用的渠道
     */
    suspend fun getGoodList(channel: String?, type: String): List<GoodInfo> {

        val dataList = if (channel == null) {
            getGoodList(type)
        } else {
            val ahzyApi = get<AhzyApi>(AhzyApi::class.java)

            ahzyApi.getGoodListWithOutToken(channel, type)
        }
        val newDataList = ArrayList<GoodInfo>()
        dataList.forEach {
            // 排除后台关闭了显示的商品
            if (it.displaySwitch == true) {
                newDataList.add(it)
            }
        }
        return newDataList.sortedWith(GoodListComparator())
    }

    /**
     * 获取引力渠道，未启用引力插件返回null
     */
    val gravityChannel get() = mGravityEnginePlugin?.getGravityChannel()

    /**
     *引力数据分析初始化实例，未选择引力数据分析功能返回null。
     */
    val gravityEngineSDKInstance get() = mGravityEnginePlugin?.getGravityEngineSDKInstance()

    /**
     * 获取引力返回用户信息
     */
    suspend fun getGravityUserInfo(): JSONObject? {
        return mGravityEnginePlugin?.getGravityUserInfo()
    }

}
