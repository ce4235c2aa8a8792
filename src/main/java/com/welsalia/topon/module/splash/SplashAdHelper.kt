/*
 * Loads a CSJ splash ad for a fixed placement, with a load timeout that defaults to 5000. If the
 * activity is resumed when the ad arrives, the ad's splashView is put into the container saved by
 * the last show() call. ProxySplashAdListener receives load and render results, stores the loaded
 * ad in mCSJSplashAd, and forwards events to the optional SplashAdListener and the global
 * callback. Its inner SplashInteractionListener handles click, show and close once the ad is
 * attached. On ON_DESTROY the ad's mediation manager is destroyed. The companion preLoad asks the
 * mediation manager to preload a placement.
 */
package com.welsalia.topon.module.splash

import android.app.Activity
import android.content.Context
import android.graphics.Point
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.welsalia.topon.TopOnGlobalCallBack
import com.welsalia.topon.TopOnGlobalHolder
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.CSJAdError
import com.bytedance.sdk.openadsdk.CSJSplashAd
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.mediation.MediationPreloadRequestInfo
import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo
import timber.log.Timber

class SplashAdHelper(private val mActivity: FragmentActivity, private val mPlacementId: String, private val mTimeout: Int = 5000, listener: SplashAdListener? = null) {

    /**
     * One proxy is built per helper and passed to every loadSplashAd call, so all loads share it
     * and the fields below.
     */
    private val mProxyAtSplashAdListener = ProxySplashAdListener(listener)

    private var mCSJSplashAd: CSJSplashAd? = null
    /**
     * Set by show() and read on load success and on close. A later show() overwrites it, so a load
     * still pending from an earlier call attaches to the newer container.
     */
    private var mAdContainer: ViewGroup? = null
    /**
     * Reset to true by each show() and checked together with the resumed state before the ad view
     * is attached.
     */
    private var mNeedShowAd: Boolean = true
    private var mNeedLoadNext = false

    private val mAdNativeLoader: TTAdNative = TTAdSdk.getAdManager().createAdNative(mActivity)

    init {
        mActivity.lifecycle.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    release()
                }
            }
        })
    }


    /**
     * Destroys through the mediation manager only. A null ad or null manager makes this a no-op.
     */
    private fun release() {
        mCSJSplashAd?.mediationManager?.destroy()
    }

    private fun getAdInfo(): MediationAdEcpmInfo? {
        return mCSJSplashAd?.mediationManager?.showEcpm
    }

    fun show(adContainer: ViewGroup, width: Int? = null, height: Int? = null) {
        TopOnGlobalHolder.globalCallBack?.adBegin(TopOnGlobalCallBack.AdType.SPLASH, mPlacementId)
        mAdContainer = adContainer
        // Width defaults to displayMetrics width and height to the real display size from
        // getRealSize, which includes system decorations. Both stay in pixels; for example, a
        // 1080x2400 display with no arguments requests 1080 by 2400.
        val imageAcceptedWidth = width ?: mActivity.resources.displayMetrics.widthPixels
        val imageAcceptedHeight = height ?: (mActivity.getSystemService(Context.WINDOW_SERVICE) as WindowManager).run {
            val outSize = Point()
            defaultDisplay.getRealSize(outSize)
            outSize.y
        }
        val adSlot = AdSlot.Builder()
            .setCodeId(mPlacementId)
            .setImageAcceptedSize(imageAcceptedWidth, imageAcceptedHeight) //本广告期望展示的图片的宽高，单位像素px
            .build()
        mNeedShowAd = true
        mAdNativeLoader.loadSplashAd(adSlot, mProxyAtSplashAdListener, mTimeout)
    }

    private inner class ProxySplashAdListener(private val listener: SplashAdListener?) : TTAdNative.CSJSplashAdListener {
        override fun onSplashLoadSuccess(csjSplashAd: CSJSplashAd) {
            Timber.d("onSplashLoadSuccess, csjSplashAd: $csjSplashAd")
            // An ad from an earlier show() is destroyed before the new one replaces it.
            mCSJSplashAd?.mediationManager?.destroy()
            mCSJSplashAd = csjSplashAd
            // If the activity is not resumed, or no container is set, the ad is stored but not
            // attached and gets no interaction listener. onSplashLoadSuccess and adLoad are still
            // reported below.
            if (mActivity.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED) && mNeedShowAd) {
                csjSplashAd.run {
                    val root = mAdContainer ?: return@run
                    setSplashAdListener(SplashInteractionListener(listener))
                    root.removeAllViews()
                    root.addView(splashView)
                }
            }
            listener?.onSplashLoadSuccess(csjSplashAd)
            // getAdInfo reads from the ad just stored above.
            TopOnGlobalHolder.globalCallBack?.adLoad(TopOnGlobalCallBack.AdType.SPLASH, mPlacementId, getAdInfo())
        }

        override fun onSplashLoadFail(error: CSJAdError?) {
            Timber.e("onSplashLoadFail, error: $error")
            listener?.onSplashLoadFail(error)
            // A null error passes a null message to adError.
            TopOnGlobalHolder.globalCallBack?.adError(TopOnGlobalCallBack.AdType.SPLASH, mPlacementId, error?.msg)
        }

        override fun onSplashRenderFail(ad: CSJSplashAd?, error: CSJAdError?) {
            Timber.e("onSplashRenderFail, ad: $ad, error: $error")
            listener?.onSplashRenderFail(ad, error)
        }

        override fun onSplashRenderSuccess(ad: CSJSplashAd?) {
            Timber.d("onSplashRenderSuccess, ad: $ad")
            listener?.onSplashRenderSuccess(ad)
        }

        /**
         * Reads mPlacementId, mAdContainer and getAdInfo from the enclosing helper, so events
         * report ecpm from whichever ad is currently held.
         */
        private inner class SplashInteractionListener(private val listener: SplashAdListener?) : CSJSplashAd.SplashAdListener {
            override fun onSplashAdClick(ad: CSJSplashAd?) {
                Timber.d("onSplashAdClick, ad: $ad")
                listener?.onSplashAdClick(ad)
                TopOnGlobalHolder.globalCallBack?.adClick(TopOnGlobalCallBack.AdType.SPLASH, mPlacementId, getAdInfo())
            }

            override fun onSplashAdClose(ad: CSJSplashAd?, closeType: Int) {
                Timber.d("onSplashAdClose, ad: $ad, closeType: $closeType")
                // The container is cleared before the listener and the global callback are
                // notified of the close.
                mAdContainer?.run {
                    removeAllViews()
                }
                listener?.onSplashAdClose(ad, closeType)
                TopOnGlobalHolder.globalCallBack?.adClose(TopOnGlobalCallBack.AdType.SPLASH, mPlacementId, getAdInfo())
            }

            override fun onSplashAdShow(ad: CSJSplashAd?) {
                Timber.d("onSplashAdShow, ad: $ad")
                listener?.onSplashAdShow(ad)
                TopOnGlobalHolder.globalCallBack?.adShow(TopOnGlobalCallBack.AdType.SPLASH, mPlacementId, getAdInfo())
            }

        }
    }


    companion object {

        // 预加载
        fun preLoad(activity: Activity, placementId: String) {
            val list = listOf(
                MediationPreloadRequestInfo(
                    3,
                    AdSlot.Builder().build(),
                    listOf(placementId)
                )
            )
            TTAdSdk.getMediationManager().preload(activity, list, 1, 1)
        }
    }
}
