/*
 * Loads a full-screen video ad and a splash ad through TTAdSdk, records each one's best eCPM in
 * shared Ref cells, then shows whichever pays more. The two load listeners write the loaded ad and
 * its eCPM into Ref.ObjectRef cells, using 0 on failure. The caller hands the same cells to
 * mixedSplashCoroutine, which polls until both eCPMs are non-null, reports the winning price and
 * shows the winner. Show, click and close events go to the optional listener and to
 * TopOnGlobalHolder.globalCallBack. autoShow is a separate path that loads one interstitial and
 * shows it once cached.
 */
package com.welsalia.topon.module.interstitial

import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.welsalia.topon.TopOnGlobalCallBack
import com.welsalia.topon.TopOnGlobalHolder
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.CSJAdError
import com.bytedance.sdk.openadsdk.CSJSplashAd
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd
import kotlinx.coroutines.delay
import kotlin.jvm.internal.Ref
import timber.log.Timber as Logger

class InterstitialAdHelper2 {

    companion object {
        /** Loads an interstitial for [placementId] and shows it once it is cached. */
        fun autoShow(activity: FragmentActivity, placementId: String) {
            // This cell receives the loaded ad. The eCPM cell passed below is a new Ref that
            // nothing else reads, so autoShow ignores the price.
            val ad = Ref.ObjectRef<TTFullScreenVideoAd?>()
            TTAdSdk.getAdManager().createAdNative(activity).loadFullScreenVideoAd(
                AdSlot.Builder().setCodeId(placementId).build(),
                FullScreenVideoLoadListener(Ref.ObjectRef(), placementId, ad, object : InterstitialAutoLoadListener {
                    // launchWhenResumed holds the show until the activity is resumed. The block is
                    // dropped if the activity's lifecycle is destroyed first.
                    override fun onFullScreenVideoCached(ad: TTFullScreenVideoAd) {
                        activity.lifecycleScope.launchWhenResumed { ad.showFullScreenVideoAd(activity) }
                    }
                })
            )
        }
    }

    /**
     * Leaves interEcpm null until either onError or the ad-bearing onFullScreenVideoCached fires.
     * A plain load therefore does not end the wait in mixedSplashCoroutine.
     */
    class FullScreenVideoLoadListener(
        private val interEcpm: Ref.ObjectRef<Float?>,
        private val placementId: String,
        private val ttFullScreenVideoAd: Ref.ObjectRef<TTFullScreenVideoAd?>,
        private val aTInterstitialAutoLoadListener: InterstitialAutoLoadListener?
    ) : TTAdNative.FullScreenVideoAdListener {

        override fun onError(code: Int, message: String) {
            Logger.e("onError, code: $code, message: $message")
            // Writing 0 instead of leaving null lets the waiting coroutine stop. A 0 price loses
            // to any positive splash price.
            interEcpm.element = 0f
            TopOnGlobalHolder.globalCallBack?.adError(
                TopOnGlobalCallBack.AdType.INTERSTITIAL,
                placementId,
                message
            )
        }

        override fun onFullScreenVideoAdLoad(ad: TTFullScreenVideoAd) {
            Logger.d("onFullScreenVideoAdLoad, ad: $ad")
            // Stored before getInterAdInfo is called below, so the adLoad report reads this ad
            // rather than an earlier value.
            ttFullScreenVideoAd.element = ad
            aTInterstitialAutoLoadListener?.onFullScreenVideoAdLoad(ad)
            TopOnGlobalHolder.globalCallBack?.adLoad(
                TopOnGlobalCallBack.AdType.INTERSTITIAL,
                placementId,
                getInterAdInfo(ttFullScreenVideoAd)
            )
        }

        /**
         * The no-argument overload only logs. Caching is handled by the overload that receives the
         * ad.
         */
        @Deprecated("Deprecated", ReplaceWith("onFullScreenVideoCached(ad)"))
        override fun onFullScreenVideoCached() {
            Logger.d("onFullScreenVideoCached")
        }

        override fun onFullScreenVideoCached(ad: TTFullScreenVideoAd) {
            Logger.d("onFullScreenVideoCached, ad: $ad")
            ttFullScreenVideoAd.element = ad
            aTInterstitialAutoLoadListener?.onFullScreenVideoCached(ad)
            // The eCPM string is parsed here. For example, "1500" becomes 1500f, while a missing
            // manager, missing best eCPM or non-numeric text gives 0f. The listener above runs
            // before this value is set.
            interEcpm.element = ad.mediationManager?.bestEcpm?.ecpm?.toFloatOrNull() ?: 0f
        }
    }

    /**
     * Splash counterpart of the video listener. Its eCPM is set when the load finishes, not when
     * rendering happens.
     */
    class SplashLoadListener(
        private val csjSplashAd: Ref.ObjectRef<CSJSplashAd?>,
        private val splashEcpm: Ref.ObjectRef<Float?>,
        private val splashPlacementId: String
    ) : TTAdNative.CSJSplashAdListener {
        override fun onSplashLoadFail(error: CSJAdError?) {
            Logger.d("onSplashLoadFail, error: $error")
            // Like the video error path, 0 releases the waiting coroutine and marks the splash as
            // unable to win.
            splashEcpm.element = 0f
            TopOnGlobalHolder.globalCallBack?.adError(
                TopOnGlobalCallBack.AdType.SPLASH,
                splashPlacementId,
                error?.msg
            )
        }

        override fun onSplashLoadSuccess(ad: CSJSplashAd?) {
            Logger.d("onSplashLoadSuccess, ad: $ad")
            csjSplashAd.element = ad
            // The ad is stored before the eCPM. Once the waiter sees a non-null price, the splash
            // ad cell is already filled. A null ad yields 0f.
            splashEcpm.element = ad?.mediationManager?.bestEcpm?.ecpm?.toFloatOrNull() ?: 0f
            TopOnGlobalHolder.globalCallBack?.adLoad(
                TopOnGlobalCallBack.AdType.SPLASH,
                splashPlacementId,
                getSplashAdInfo(csjSplashAd)
            )
        }

        /**
         * Render results are only logged and do not affect which ad is chosen.
         */
        override fun onSplashRenderFail(ad: CSJSplashAd?, error: CSJAdError?) {
            Logger.d("onSplashRenderFail, ad: $ad, error: $error")
        }

        override fun onSplashRenderSuccess(ad: CSJSplashAd?) {
            Logger.d("onSplashRenderSuccess, ad: $ad")
        }
    }


    /**
     * Expects both load requests to have been started with these same Ref cells still null. There
     * is no timeout, so if neither callback ever fires, the loop runs until the calling coroutine
     * is cancelled.
     */
    suspend fun mixedSplashCoroutine(
        splashEcpm: Ref.ObjectRef<Float?>,
        interEcpm: Ref.ObjectRef<Float?>,
        winPriceCallback: ((Float) -> Unit)?,
        aTInterstitialAutoLoadListener: InterstitialAutoLoadListener?,
        activity: FragmentActivity,
        ttFullScreenVideoAd: Ref.ObjectRef<TTFullScreenVideoAd?>,
        csjSplashAd: Ref.ObjectRef<CSJSplashAd?>,
        splashPlacementId: String,
        placementId: String
    ) {
        delay(100L)
        // Polls every 100 ms. Null means the load is still pending, and 0 means it failed.
        while (splashEcpm.element == null || interEcpm.element == null) {
            delay(100L)
        }
        Logger.d(
            "showMixedSplash, splashEcpm: " + splashEcpm.element.toString()
                    + ", interEcpm: " + interEcpm.element.toString()
        )
        // Neither source produced a price. The caller gets price 0 and an error with code 0, and
        // nothing is shown.
        if (splashEcpm.element!! == 0f && interEcpm.element!! == 0f) {
            winPriceCallback?.invoke(0f)
            aTInterstitialAutoLoadListener?.onError(0, "splash ecpm == 0f && inter ecpm == 0f")
            return
        }
        // Uses a strict comparison, so a tie goes to the interstitial. Example: splash 1200 and
        // inter 800 shows the splash and reports 1200 / 1000 = 1.2.
        if (splashEcpm.element!! > interEcpm.element!!) {
            winPriceCallback?.invoke(splashEcpm.element!! / 1000)
            // Like the full-screen video below, the splash waits until the activity is resumed.
            activity.lifecycleScope.launchWhenResumed {
                // Looks up the activity's content root. If it is missing, the splash is neither
                // attached nor reported.
                val contentContainer = activity.findViewById<FrameLayout>(android.R.id.content)
                contentContainer?.let { container ->
                    csjSplashAd.element?.setSplashAdListener(object : CSJSplashAd.SplashAdListener {
                        override fun onSplashAdClick(ad: CSJSplashAd?) {
                            Logger.d("onSplashAdClick, ad: $ad")
                            aTInterstitialAutoLoadListener?.onAdVideoBarClick()
                            TopOnGlobalHolder.globalCallBack?.adClick(
                                TopOnGlobalCallBack.AdType.SPLASH,
                                splashPlacementId,
                                getSplashAdInfo(csjSplashAd)
                            )
                        }

                        override fun onSplashAdClose(ad: CSJSplashAd?, closeType: Int) {
                            Logger.d("onSplashAdClose, ad: $ad, closeType: $closeType")
                            // Detaches the splash view from the content root when the ad closes,
                            // restoring the activity's own layout.
                            container.removeView(csjSplashAd.element?.splashView)
                            aTInterstitialAutoLoadListener?.onAdClose()
                            TopOnGlobalHolder.globalCallBack?.adClose(
                                TopOnGlobalCallBack.AdType.SPLASH,
                                splashPlacementId,
                                getSplashAdInfo(csjSplashAd)
                            )
                        }

                        override fun onSplashAdShow(ad: CSJSplashAd?) {
                            Logger.d("onSplashAdShow, ad: $ad")
                            aTInterstitialAutoLoadListener?.onAdShow()
                            TopOnGlobalHolder.globalCallBack?.adShow(
                                TopOnGlobalCallBack.AdType.SPLASH,
                                splashPlacementId,
                                getSplashAdInfo(csjSplashAd)
                            )
                        }
                    })
                    // Adds the splash view on top of the activity's existing content.
                    container.addView(csjSplashAd.element?.splashView)
                }
            }
        } else {
            // 回调价格
            winPriceCallback?.invoke(interEcpm.element!! / 1000)
            // 展示全屏广告
            ttFullScreenVideoAd.element?.setFullScreenVideoAdInteractionListener(object :
                TTFullScreenVideoAd.FullScreenVideoAdInteractionListener {
                // Interstitial events are forwarded the same way as the splash ones, using the
                // INTERSTITIAL type and placementId.
                override fun onAdShow() {
                    Logger.d("onAdShow")
                    aTInterstitialAutoLoadListener?.onAdShow()
                    TopOnGlobalHolder.globalCallBack?.adShow(
                        TopOnGlobalCallBack.AdType.INTERSTITIAL,
                        placementId,
                        getInterAdInfo(ttFullScreenVideoAd)
                    )
                }

                override fun onAdVideoBarClick() {
                    Logger.d("onAdVideoBarClick")
                    aTInterstitialAutoLoadListener?.onAdVideoBarClick()
                    TopOnGlobalHolder.globalCallBack?.adClick(
                        TopOnGlobalCallBack.AdType.INTERSTITIAL,
                        placementId,
                        getInterAdInfo(ttFullScreenVideoAd)
                    )
                }

                override fun onAdClose() {
                    Logger.d("onAdClose")
                    aTInterstitialAutoLoadListener?.onAdClose()
                    TopOnGlobalHolder.globalCallBack?.adClose(
                        TopOnGlobalCallBack.AdType.INTERSTITIAL,
                        placementId,
                        getInterAdInfo(ttFullScreenVideoAd)
                    )
                }

                // Completion is reported to the global callback with true. A skip, handled below,
                // only reaches the optional listener.
                override fun onVideoComplete() {
                    Logger.d("onVideoComplete")
                    aTInterstitialAutoLoadListener?.onVideoComplete()
                    TopOnGlobalHolder.globalCallBack?.adVideoEnd(
                        TopOnGlobalCallBack.AdType.INTERSTITIAL,
                        placementId,
                        getInterAdInfo(ttFullScreenVideoAd),
                        true
                    )
                }

                override fun onSkippedVideo() {
                    Logger.d("onSkippedVideo")
                    aTInterstitialAutoLoadListener?.onSkippedVideo()
                }
            })
            // The interaction listener is set immediately, but the show waits until the activity
            // is resumed. If no video ad was stored, nothing is shown.
            activity.lifecycleScope.launchWhenResumed {
                ttFullScreenVideoAd.element?.showFullScreenVideoAd(activity)
            }
        }
    }
}
