/*
 * Loads a single feed ad into a FrameLayout and wires up its callbacks. Each time an ad is shown,
 * it raises a persisted show count and reports revenue figures through AhzyLib and the advertising
 * plugin. show clears the container and builds the slot; when the ad loads, it swaps in the new ad
 * and calls bindAdListener. A load error, or a missing ad view, falls back to the SDK's backup
 * view. pause and resume only toggle the ad view's visibility, while the observer added in init
 * destroys the current ad when the activity is destroyed.
 */
package com.welsalia.common.topon

import android.app.Application
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.welsalia.base.util.DeviceUtil
import com.welsalia.common.AhzyLib
import com.welsalia.common.IAhzyParamsProvider
import com.welsalia.common.data.bean.StoreAdvertisingAdIncome
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTFeedAd
import com.bytedance.sdk.openadsdk.TTNativeAd
import com.welsalia.topon.TopOnGlobalCallBack
import sp.SpUtils
import timber.log.Timber as Logger
import org.json.JSONArray
import org.json.JSONObject
import org.koin.java.KoinJavaComponent
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Shows one Pangle feed ad in a container and ties its cleanup to the host activity's lifecycle;
 * only the latest loaded ad is kept, and an earlier one is destroyed when a new one loads.
 */
class DydsNativeAdHelper(
    private val mActivity: FragmentActivity
) {
    /**
     * Holds the latest loaded ad. It is replaced in onFeedAdLoad after the previous one is
     * destroyed, and it is read by pause, resume, release and onAdShow.
     */
    private var mTTFeedAd: TTFeedAd? = null
    /**
     * Created once per helper from the activity and reused by every show call.
     */
    private var mAdNativeLoader: TTAdNative = TTAdSdk.getAdManager().createAdNative(mActivity)

    init {
        // Only ON_DESTROY is handled, so the ad is destroyed with the activity without the caller
        // having to do anything; release itself is private.
        mActivity.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_DESTROY -> {
                    release()
                }

                else -> {
                }
            }
        })

    }

    private fun release() {
        // Destroys the ad but leaves the field pointing at it.
        mTTFeedAd?.destroy()
    }

    fun pause() {
        // Hides the view rather than destroying it, so resume can show the same view again; both
        // pause and resume do nothing if there is no ad or view.
        mTTFeedAd?.adView?.visibility = View.GONE
    }

    fun resume() {
        mTTFeedAd?.adView?.visibility = View.VISIBLE
    }

    fun bindAdListener(
        layout: FrameLayout,
        ad: TTFeedAd,
        rewardCallback: (() -> Unit)? = null //激励成功回调
    ) {
        // Every interaction code is logged, but the reward callback fires only for code 2.
        ad.setAdInteractionListener { code, map ->
            Logger.d(
                "bindAdListener, " +
                        "code: $code, " +
                        "map: $map"
            )
            if (rewardCallback != null && code == 2) {
                rewardCallback.invoke()
            }
        }
        // The container is passed both as the view group and as the clickable view, so a click
        // anywhere inside it counts for the ad. Every callback below only logs, except onAdShow.
        ad.registerViewForInteraction(
            layout,
            layout,
            object : TTNativeAd.AdInteractionListener {
                override fun onAdClicked(view: View?, ad: TTNativeAd?) {
                    Logger.d(
                        "onAdClicked, " +
                                "view: $view, " +
                                "ad: $ad"
                    )
                }

                override fun onAdCreativeClick(view: View?, ad: TTNativeAd?) {
                    Logger.d(
                        "onAdCreativeClick, " +
                                "view: $view, " +
                                "ad: $ad"
                    )
                }

                override fun onAdShow(ad: TTNativeAd?) {
                    Logger.d(
                        "onAdShow, " +
                                "ad: $ad"
                    )
                    // Reads the eCPM of the helper's current ad as a string. If it is missing or
                    // not a number, the whole block is skipped, including the show count.
                    mTTFeedAd?.mediationManager?.showEcpm?.ecpm?.toDoubleOrNull()?.let { ecpmDou ->
                        // 记录展示广告次数
                        val count =
                            SpUtils.spGetInt(mActivity, "sp_ad_show_count") + 1
                        SpUtils.spPutApply(mActivity, "sp_ad_show_count", count)

                        AhzyLib.getCvTypeStoreAdvertisingEventOpList("AD_UP")?.let { list ->
                            for (op in list) {
                                // Each op whose opValue the running count has reached launches an
                                // upload on this show and on every later show; with opValue 5,
                                // uploads happen on the 5th, 6th and later shows.
                                if (count >= op.opValue) {
                                    // 如果设置了广告次数上报 累计次数达到 则上报
                                    GlobalScope.launch {
                                        runCatching {
                                            AhzyLib.storeAdvertisingUserAdLtvUpUpload(op)
                                        }.onFailure {
                                            Logger.w(it, "addAdShowCount storeAdvertisingUserAdUpUpload error")
                                        }
                                    }
                                }
                            }
                        }

                        GlobalScope.launch {
                            runCatching {
                                // With an ecpm of "1500", this call passes 1.5f together with the
                                // new count.
                                AhzyLib.storeAdvertisingAddUserAdLtv(
                                    (ecpmDou / 1000).toFloat(),
                                    count
                                )
                            }.onFailure {
                                Logger.w(it, "addAdShowCount storeAdvertisingAddUserAdLtv error")
                            }
                        }

                        // The Application obtained from Koin must implement IAhzyParamsProvider,
                        // otherwise this cast throws.
                        val app = KoinJavaComponent.get(Application::class.java)
                        val ahzyParamsProvider = app as IAhzyParamsProvider

                        GlobalScope.launch {
                            // Nothing is reported when no plugin is returned; with an ecpm of
                            // 1500, the income passed here is 150.0.
                            AhzyLib.getStoreAdvertisingPlugin()?.collectAdIncome(
                                StoreAdvertisingAdIncome(
                                    ahzyParamsProvider.packetSha,// 包名签名
                                    DeviceUtil.getDeviceId(app), //设备id
                                    ahzyParamsProvider.versionCode, //App 版本
                                    "CSJ",
                                    ecpmDou / 10,//换算后的真实收益
                                    AhzyLib.getUmengChannel(app), // 渠道
                                    TopOnGlobalCallBack.AdType.NATIVE.toString().lowercase(),
                                    "",  // adName
                                    "",  // scene
                                )
                            )
                        }
                    }
                }
            }
        )
    }

    /**
     * 加载 穿山甲 信息流广告
     */
    fun show(
        placementId: String,
        adContainerView: FrameLayout,
        rewardDuration: Int? = null, //当前 app 时长
        rewardGold: Int? = null, //当前 app 数额
        rewardCallback: (() -> Unit)? = null //激励成功回调
    ) {
        // The user data stays an empty array unless both reward values are given; with 30 and 100
        // it holds an ec_reward_duration entry with value "30" and an ec_reward_gold entry with
        // value "100".
        val userData = JSONArray().apply {
            if (rewardDuration != null && rewardGold != null) {
                this.put(
                    JSONObject().apply {
                        this.put("name", "ec_reward_duration")
                        this.put("value", rewardDuration.toString())
                    }
                )
                this.put(
                    JSONObject().apply {
                        this.put("name", "ec_reward_gold")
                        this.put("value", rewardGold.toString())
                    }
                )
            }
        }

        // The container is cleared before loading, so afterwards it holds only the new ad or the
        // backup view; after an empty load it stays empty.
        adContainerView.removeAllViews()

        val adSlot = AdSlot.Builder().setCodeId(placementId)
            .setAdCount(1)
            .setUserData(userData.toString())
            .build()

        mAdNativeLoader.loadFeedAd(adSlot, object : TTAdNative.FeedAdListener {
            override fun onError(code: Int, message: String?) {
                Logger.e(
                    "onError, " +
                            "code: $code, " +
                            "message: $message"
                )
                // The backup view is added only when the SDK provides one; otherwise the container
                // stays empty.
                val backupView = TTAdSdk.getEcMallBackUpView()
                if (backupView != null) {
                    adContainerView.addView(
                        backupView,
                    )
                }
            }

            override fun onFeedAdLoad(list: List<TTFeedAd?>?) {
                Logger.d(
                    "onFeedAdLoad, " +
                            "list: $list"
                )
                if (list.isNullOrEmpty()) {
                    return
                }

                // The previous ad is destroyed before the first list entry replaces it.
                mTTFeedAd?.destroy()
                mTTFeedAd = list[0]

                // The first entry may be null or have no view; in that case the backup view is
                // used and no listener is bound.
                val adView = mTTFeedAd?.adView ?: run {
                    val backupView = TTAdSdk.getEcMallBackUpView()
                    if (backupView != null) {
                        adContainerView.addView(
                            backupView,
                        )
                    }
                    return
                }
                bindAdListener(adContainerView, mTTFeedAd!!, rewardCallback)
                adContainerView.addView(
                    adView,
                )
            }
        })
    }
}
