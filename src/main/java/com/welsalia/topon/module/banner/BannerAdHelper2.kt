/*
 * Loads one express banner ad through the TTAdSdk loader and places its view into a FrameLayout
 * the caller supplies. Load, click, show, render and dislike events go to an optional
 * BannerAdListener and to TopOnGlobalHolder's global callback. Each show() call starts a new load.
 * On success, the held ad is destroyed and replaced by the first loaded ad, which mBannerAd keeps
 * for ecpm lookups. A lifecycle observer on the activity destroys the held ad when the activity is
 * destroyed.
 */
package com.welsalia.topon.module.banner

import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.welsalia.topon.TopOnGlobalCallBack
import com.welsalia.topon.TopOnGlobalHolder
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdDislike
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo
import timber.log.Timber

class BannerAdHelper2(private val mActivity: FragmentActivity) {

    /**
     * Created once per helper from the activity and reused by every show() call.
     */
    private val mAdNativeLoader = TTAdSdk.getAdManager().createAdNative(mActivity)

    /**
     * Null until the first successful load. Callbacks registered by any load read ecpm info from
     * whatever ad is held here when they fire, not necessarily the ad that raised them.
     */
    private var mBannerAd: TTNativeExpressAd? = null

    init {
        // Registered at construction. Only ON_DESTROY triggers any work; every other event falls
        // through to the empty branch.
        mActivity.lifecycle.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                when (event) {
                    Lifecycle.Event.ON_DESTROY -> {
                        release()
                    }

                    else -> {

                    }
                }
            }

        })
    }

    /**
     * Density at or below zero falls back to 1 to avoid dividing by zero. For example, 1080 px at
     * density 3.0 gives 360 dp.
     */
    private fun px2Dp(px: Int): Float {
        val density = mActivity.resources.displayMetrics.density
        return px / if (density <= 0) 1F else density
    }

    /**
     * width and height are in pixels. For example, width 720 at density 2.0 becomes 360 dp, and a
     * null height becomes 0F. adBegin is reported before loading; adError or adLoad follows later
     * from whichever load callback fires.
     */
    fun show(adContainer: FrameLayout, placementId: String, height: Int? = null, width: Int? = null, listener: BannerAdListener? = null) {
        TopOnGlobalHolder.globalCallBack?.adBegin(TopOnGlobalCallBack.AdType.BANNER, placementId)
        // Width defaults to the full screen width in pixels, height to 0 (left to the ad); both
        // are converted to dp.
        val adSlot = AdSlot.Builder()
            .setCodeId(placementId)
            .setExpressViewAcceptedSize(px2Dp(width ?: mActivity.resources.displayMetrics.widthPixels), height?.let { px2Dp(it) } ?: 0F) //期望模板广告view的size,单位dp
            .setAdCount(1)
            .build()
        // Results arrive later on this anonymous listener. It captures adContainer, placementId
        // and listener per call, so overlapping calls each report against their own arguments.
        mAdNativeLoader.loadBannerExpressAd(adSlot, object : TTAdNative.NativeExpressAdListener {
            override fun onError(code: Int, message: String) {
                Timber.e("onError, code: $code, message: $message")
                listener?.onError(code, message)
                TopOnGlobalHolder.globalCallBack?.adError(TopOnGlobalCallBack.AdType.BANNER, placementId, message)
            }

            override fun onNativeExpressAdLoad(list: List<TTNativeExpressAd>?) {
                if (list.isNullOrEmpty()) {
                    // A null or empty list counts as a failure with code 0 and a fixed message.
                    // The held ad is left untouched and no view is added.
                    listener?.onError(0, "banner load success, but list is null")
                    TopOnGlobalHolder.globalCallBack?.adError(TopOnGlobalCallBack.AdType.BANNER, placementId, "banner load success, but list is null")
                    return
                }
                // mBannerAd still holds the previous ad here, so the info is read from the ad just
                // loaded.
                TopOnGlobalHolder.globalCallBack?.adLoad(TopOnGlobalCallBack.AdType.BANNER, placementId, list[0].mediationManager?.showEcpm)
                // Only the first ad is used, matching setAdCount(1). A later show() destroys the
                // previous ad before replacing this reference.
                mBannerAd?.destroy()
                mBannerAd = list[0]
                // Click and show go to the caller's listener first and are then reported globally
                // with ecpm info. Render success and failure reach only the caller's listener.
                mBannerAd!!.setExpressInteractionListener(object : TTNativeExpressAd.ExpressAdInteractionListener {
                    override fun onAdClicked(view: View?, type: Int) {
                        Timber.d("onAdClicked, view: $view, type: $type")
                        listener?.onAdClicked(view, type)
                        TopOnGlobalHolder.globalCallBack?.adClick(TopOnGlobalCallBack.AdType.BANNER, placementId, getAdInfo())
                    }

                    override fun onAdShow(view: View?, type: Int) {
                        Timber.d("onAdShow, view: $view, type: $type")
                        listener?.onAdShow(view, type)
                        TopOnGlobalHolder.globalCallBack?.adShow(TopOnGlobalCallBack.AdType.BANNER, placementId, getAdInfo())
                    }

                    override fun onRenderFail(view: View?, message: String, code: Int) {
                        Timber.d("onRenderFail, view: $view, message: $message, code: $code")
                        listener?.onRenderFail(view, message, code)
                    }

                    override fun onRenderSuccess(view: View?, width: Float, height: Float) {
                        Timber.d("onRenderSuccess, view: $view, width: $width, height: $height")
                        listener?.onRenderSuccess(view, width, height)
                    }
                })

                // 注册dislike监听
                mBannerAd!!.setDislikeCallback(mActivity, object : TTAdDislike.DislikeInteractionCallback {
                    override fun onCancel() {

                    }

                    // Picking a dislike reason removes the banner view from the container and
                    // reports a close.
                    override fun onSelected(position: Int, reason: String, flag: Boolean) {
                        Timber.d("onSelected, position: $position, reason: $reason, flag: $flag")
                        adContainer.removeAllViews()
                        TopOnGlobalHolder.globalCallBack?.adClose(TopOnGlobalCallBack.AdType.BANNER, placementId, getAdInfo())
                    }

                    override fun onShow() {
                        Timber.d("onShow")
                    }
                })
                // When the ad has no view, the container keeps its current children. Otherwise
                // they are cleared so that only this banner remains.
                val bannerView = mBannerAd!!.expressAdView
                if (bannerView != null) {
                    adContainer.removeAllViews()
                    adContainer.addView(bannerView)
                }
            }
        })
    }

    private fun getAdInfo(): MediationAdEcpmInfo? {
        return mBannerAd?.mediationManager?.showEcpm
    }

    /**
     * Destroys the held ad but keeps the reference. It is called only from the ON_DESTROY
     * observer.
     */
    private fun release() {
        mBannerAd?.destroy()
    }

}
