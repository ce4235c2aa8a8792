package com.welsalia.topon.module.interstitial

import com.bytedance.sdk.openadsdk.CSJSplashAd
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd
import kotlin.jvm.internal.Ref

/** The winning bid of the interstitial held, if any. */
fun getInterAdInfo(ad: Ref.ObjectRef<TTFullScreenVideoAd?>) = ad.element?.mediationManager?.bestEcpm

/** The winning bid of the splash ad held, if any. */
fun getSplashAdInfo(ad: Ref.ObjectRef<CSJSplashAd?>) = ad.element?.mediationManager?.bestEcpm
