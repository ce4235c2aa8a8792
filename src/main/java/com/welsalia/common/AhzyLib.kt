package com.welsalia.common

import android.app.Application
import android.content.Context
import com.welsalia.base.util.DeviceUtil
import com.welsalia.common.common.UserManager
import com.welsalia.common.data.bean.GoodInfo
import com.welsalia.common.data.bean.ShieldDeviceReq
import com.welsalia.common.data.bean.StoreAdvertisingEventOp
import com.welsalia.common.data.bean.UpdateInfo
import com.welsalia.common.net.AhzyApi
import com.welsalia.common.plugin.AliPayPlugin
import com.welsalia.common.plugin.AsmLogPlugin
import com.welsalia.common.plugin.HuaweiLoginPlugin
import com.welsalia.common.plugin.HuifuAliPayPlugin2
import com.welsalia.common.plugin.HuifuWePayPlugin
import com.welsalia.common.plugin.IFuiouPayPlugin
import com.welsalia.common.plugin.IFuiouWePayPlugin
import com.welsalia.common.plugin.IGravityEnginePlugin
import com.welsalia.common.plugin.ISharePlugin
import com.welsalia.common.plugin.IStoreAdvertisingPlugin
import com.welsalia.common.plugin.ITeenagerPlugin
import com.welsalia.common.plugin.IWeChatCustomerServicePlugin
import com.welsalia.common.plugin.PhoneAutoLoginPlugin
import com.welsalia.common.plugin.QqLoginPlugin
import com.welsalia.common.plugin.SearchAdPlugin
import com.welsalia.common.plugin.WeChatLoginPayPlugin
import com.welsalia.common.util.Base64Util
import kotlinx.coroutines.Job
import org.koin.core.context.GlobalContext
import org.koin.java.KoinJavaComponent
import sp.spGetString
import sp.spPutApply
import timber.log.Timber
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object AhzyLib {

    /**
     * Shared error codes reported to callers, starting at 10000.
     */
    const val ERROR_CODE_UNKNOWN = 10000
    const val ERROR_CODE_UNREGISTER = 10001
    const val ERROR_CODE_NOT_INSTALL = 10002
    const val ERROR_CODE_USER_CANCEL = 10003
    const val ERROR_CODE_USER_UNLOGIN = 10004
    const val ERROR_CODE_ACCOUNT_USED = 10005

    /**
     * A default config is used until initialisation replaces it.
     */
    internal var mAhzyConfig: AhzyConfig = AhzyConfig()

    /**
     * Plugins stay null until registered. Calls made through them with ?. are skipped when a
     * plugin is absent.
     */
    private var mTeenagerPlugin: ITeenagerPlugin? = null
    internal var mPhoneAutoLoginPlugin: PhoneAutoLoginPlugin? = null
    private var mHuaweiLoginPlugin: HuaweiLoginPlugin? = null
    private var mQqLoginPlugin: QqLoginPlugin? = null
    internal var mWeChatLoginPayPlugin: WeChatLoginPayPlugin? = null
    internal var mAlipayPlugin: AliPayPlugin? = null
    internal var mFuiouPayPlugin: IFuiouPayPlugin? = null
    internal var mFuiouWePayPlugin: IFuiouWePayPlugin? = null

    private var mWeChatCustomerServicePlugin: IWeChatCustomerServicePlugin? = null
    internal var mUpdateInfo: UpdateInfo? = null

    private var mSharePlugin: ISharePlugin? = null

    private var mSearchAdPlugin: SearchAdPlugin? = null

    internal var mHuifuWePayPlugin: HuifuWePayPlugin? = null
    internal var mHuifuAliPayPlugin: HuifuAliPayPlugin2? = null

    private var mAsmLogPlugin: AsmLogPlugin? = null
    private var mGravityEnginePlugin: IGravityEnginePlugin? = null
    private var mStoreAdvertisingPlugin: IStoreAdvertisingPlugin? = null

    private var mAutoResumeBgSplashAdJob: Job? = null

    /**
     * 商品列表
     */
    private suspend fun getGoodList(goodType: String?): List<GoodInfo> {
        // The device id is sent Base64-encoded alongside the channel.
        return KoinJavaComponent.get<AhzyApi>(AhzyApi::class.java).getGoodList(
            goodType,
            getUmengChannel(KoinJavaComponent.get<Application>(Application::class.java)),
            Base64Util.base64(DeviceUtil.getDeviceId(GlobalContext.get().get<Context>()))
        )
    }

    /**
     * 用户每次支付的打点
     */
    private suspend fun storeAdvertisingUserPayUpload(payAmount: Int) {
        Timber.d("storeAdvertisingUserPayUpload, payAmount: $payAmount")
        val application = KoinJavaComponent.get<Application>(Application::class.java)

        // 用户的第一次支付
        if (UserManager.isFirstPay(application)) {
            val storeAdvertisingEventOp = StoreAdvertisingEventOp(
                "PAY", "=", 0
            )
            storeAdvertisingUserActionUpload(storeAdvertisingEventOp)
        }

        // The new cumulative total, including this payment, is what the thresholds below are
        // compared against.
        val payLtv = UserManager.addPayLtv(application, payAmount)

        // 充值ltv用户的打点
        getCvTypeStoreAdvertisingEventOpList("PAY_LTV")?.forEach {
            // Every entry whose threshold has been reached is uploaded, and this runs on every
            // payment. With thresholds of 100 and 500 and a total of 300, only the 100 entry
            // fires, and it fires again on each later payment. A null list uploads nothing.
            if (payLtv >= it.opValue) {
                storeAdvertisingUserPayLtvUpload(it, payAmount)
            }
        }

        // 广告ltv用户的打点
        getCvTypeStoreAdvertisingEventOpList("TOTAL_LTV")?.forEach {
            // The total-LTV entries are compared against the same pay total as the entries above.
            if (payLtv >= it.opValue) {
                storeAdvertisingUserAdLtvUpUpload(it)
            }
        }
    }


    /**
     * 用户 register 的打点
     */
    private suspend fun storeAdvertisingUserRegisterUpload(loginType: String?) {
        Timber.d("storeAdvertisingUserRegisterUpload, loginType: $loginType")
        val storeAdvertisingEventOp = StoreAdvertisingEventOp("REGISTER", "=", 0)
        storeAdvertisingUserActionUpload(storeAdvertisingEventOp, mapOf("loginType" to loginType))
    }

    internal fun gravityEngineTopOnAd(
        adPlacementId: String,
        adSourceId: String,
        adnType: IGravityEnginePlugin.AdPlatform,
        adType: IGravityEnginePlugin.AdType,
        adEvent: IGravityEnginePlugin.AdEvent,
        ecpm: Float?,
        position: Int?,
        isPlayOver: Boolean?
    ) {
        Timber.d(
            "gravityEngineTopOnAd, adPlacementId: $adPlacementId" +
                    ", adSourceId: $adSourceId" +
                    ", adnType: ${adnType.name}" +
                    ", adType: ${adType.name}" +
                    ", adEvent: ${adEvent.name}" +
                    ", ecpm:$ecpm" +
                    ", duration: $position" +
                    ", isPlayOver: $isPlayOver"
        )
        mGravityEnginePlugin?.gravityEngineTrackAd(
            "topon",
            adPlacementId,
            adSourceId,
            adnType,
            adType,
            adEvent,
            ecpm,
            position,
            isPlayOver
        )
        // Flush after every event so each ad event is sent immediately instead of waiting in a
        // batch.
        mGravityEnginePlugin?.flush()
    }

    /**
     * 屏蔽设备
     */
    internal suspend fun shieldDevice(shieldType: String): Boolean {
        Timber.d("shieldDevice, shieldType: $shieldType")
        val application = KoinJavaComponent.get<Application>(Application::class.java)
        val date = application.spGetString("lastShieldDeviceDate")
        val currentDate =
            SimpleDateFormat("yyyy-MM-DD", Locale.CHINA).format(Date())
        // Only one shield request per day. If the stored date string equals today's, return false
        // without calling the server.
        if (date == currentDate) return false
        // 防止网络错误
        val result = runCatching {
            KoinJavaComponent.get<AhzyApi>(AhzyApi::class.java).shieldDevice(ShieldDeviceReq(shieldType))
        }
        // The date is saved only when the call succeeds, so a failed attempt can be retried the
        // same day.
        if (result.isSuccess) {
            application.spPutApply("lastShieldDeviceDate", currentDate)
        }
        // A thrown call becomes false here instead of reaching the caller.
        return result.getOrDefault(false)
    }
}
