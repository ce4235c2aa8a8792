package com.welsalia.common

import android.app.Application
import com.welsalia.common.common.UserManager
import com.welsalia.common.data.bean.LoginType
import com.welsalia.common.data.bean.StoreAdvertisingEventOp
import com.welsalia.common.plugin.IGravityEnginePlugin
import com.welsalia.topon.TopOnGlobalCallBack
import storage.SpUtils
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref
import timber.log.Timber as Logger
import org.json.JSONObject
import org.koin.java.KoinJavaComponent

object AhzyLib {

    /**
     * The request runs in GlobalScope, so it is not cancelled with any screen and its result is
     * ignored.
     */
    fun saveAppPraiseDeviceRecord(deviceNum: String) {
        GlobalScope.launch {
            AhzyUtils.userPost(29, deviceNum, Int::class.java)
        }
    }

    /**
     * 存储本地上次登录类型
     */
    internal fun setLastLoginType(loginType: LoginType) {
        // The commit variant is used so the login type is stored synchronously before returning.
        SpUtils.spPutCommit(
            KoinJavaComponent.get(Application::class.java),
            "lastLoginType",
            loginType.name
        )
    }

    /**
     * 根据广告收益与ECPM 回传广告相关 op
     */
    private suspend fun ltvUp(
        application:Application,
        adRevenue: Float,
        adCount: Int,
        maxEcpm: Ref.IntRef,
        multStoreAdvertisingEventOpList: MutableList<StoreAdvertisingEventOp>? = null,
        action: suspend (StoreAdvertisingEventOp) -> Unit
    ) {
        // 累积广告收益
        val adLtvList = multStoreAdvertisingEventOpList?.filter {
            it.eventType == "AD_LTV"
        }
        (adLtvList ?: getCvTypeStoreAdvertisingEventOpList("AD_LTV"))?.forEach {
            if (adRevenue >= it.opValue) {
                action(it)
            }
        }
        // A non-empty filtered AD_LTV list ends the check here, so later rule types are only
        // evaluated when no AD_LTV rule was supplied.
        if (!adLtvList.isNullOrEmpty()) {
            return
        }

        // 累积总收益
        val totalLtvList = multStoreAdvertisingEventOpList?.filter {
            it.eventType == "TOTAL_LTV"
        }
        val totalLtv = UserManager.getTotalLtv(application)
        // TOTAL_LTV rules always come from getCvTypeStoreAdvertisingEventOpList, even when a
        // caller-supplied list is given; the filtered list only decides whether to return early.
        getCvTypeStoreAdvertisingEventOpList("TOTAL_LTV")?.forEach {
            if (totalLtv >= it.opValue) {
                action(it)
            }
        }
        if (!totalLtvList.isNullOrEmpty()) {
            return
        }

        // 计算的平均ECPM广告次数大于某一个值时 激活回传
        val avgEcpmList = multStoreAdvertisingEventOpList?.filter {
            it.eventType == "AVG_ECPM_ADUP"
        }
        getCvTypeStoreAdvertisingEventOpList("AVG_ECPM_ADUP")?.forEach {
            // Average ECPM is revenue per ad scaled to a thousand ads: 0.5 revenue over 10 ads
            // gives 0.05 * 1000 = 50. With adCount of zero the float division yields infinity or
            // NaN, so infinity passes every threshold and NaN passes none.
            if (adRevenue / adCount * 1000 >= it.opValue) {
                //广告次数和广告ECPM 同时满足
                if (it.logic == "and") {
                    // For "and", a missing second threshold defaults to 0, so any ad count
                    // satisfies it.
                    if (adCount >= (it.opValueTwo ?: 0)) {
                        action(it)
                    }
                } else if (it.logic == "or") {
                    //广告次数和广告ECPM 满足某一条件
                    action(it)
                }
            }
        }
        if (!avgEcpmList.isNullOrEmpty()) {
            return
        }

        // 最大ecpm广告上报
        val maxEcpmList = multStoreAdvertisingEventOpList?.filter {
            it.eventType == "MAX_ECPM_ADUP"
        }
        getCvTypeStoreAdvertisingEventOpList("MAX_ECPM_ADUP")?.forEach {
            // maxEcpm is a shared IntRef, so the value read here is whatever the caller last
            // stored in element.
            if (maxEcpm.element >= it.opValue) {
                //次数和最大ECPM 同时满足
                if (it.logic == "and") {
                    if (adCount >= (it.opValueTwo ?: 0)) {
                        action(it)
                    }
                } else if (it.logic == "or") {
                    //广告次数和广告ECPM 满足某一条件
                    action(it)
                }
            }
        }
        if (!maxEcpmList.isNullOrEmpty()) {
            return
        }
    }
    

    /**
     * 上报支付行为
     */
    private suspend fun storeAdvertisingUserPayLtvUpload(
        storeAdvertisingEventOp: StoreAdvertisingEventOp,
        payAmount: Int
    ) {
        Logger.d("storeAdvertisingUserPayLtvUpload, storeAdvertisingEventOp: $storeAdvertisingEventOp, payAmount: $payAmount")
        storeAdvertisingUserActionUpload(
            storeAdvertisingEventOp,
            mapOf(
                "num" to storeAdvertisingEventOp.opValue,
                "payAmount" to payAmount
            )
        )
    }

    /**
     * 转换广告类型
     */
    private fun topOnAdTypeToGravityEngineAdType(adType: TopOnGlobalCallBack.AdType): IGravityEnginePlugin.AdType? {
        return when (adType) {
            TopOnGlobalCallBack.AdType.SPLASH -> IGravityEnginePlugin.AdType.Splash
            TopOnGlobalCallBack.AdType.INTERSTITIAL -> IGravityEnginePlugin.AdType.Interstitial
            TopOnGlobalCallBack.AdType.REWARD -> IGravityEnginePlugin.AdType.Reward
            TopOnGlobalCallBack.AdType.BANNER -> IGravityEnginePlugin.AdType.Banner
            TopOnGlobalCallBack.AdType.NATIVE -> IGravityEnginePlugin.AdType.Native
            else -> null
        }
    }

    /**
     * 转换广告平台
     */
    private fun topOnNetWorkFirmIdToGravityEngineAdPlatform(networkFirmId: Int): IGravityEnginePlugin.AdPlatform {
        return when (networkFirmId) {
            28 -> IGravityEnginePlugin.AdPlatform.Ks
            22 -> IGravityEnginePlugin.AdPlatform.Baidu
            // Both network ids 15 and 46 map to the same Csj platform.
            15 -> IGravityEnginePlugin.AdPlatform.Csj
            46 -> IGravityEnginePlugin.AdPlatform.Csj
            8 -> IGravityEnginePlugin.AdPlatform.Gdt
            6 -> IGravityEnginePlugin.AdPlatform.Mint
            else -> IGravityEnginePlugin.AdPlatform.Other
        }
    }

    fun addFailStatistics(action: String, e: Throwable?) {
        addStatistics(
            "error",
            action,
            json = JSONObject()
                .put("exception", e?.stackTraceToString()),
            flag = true
        )
    }
}
