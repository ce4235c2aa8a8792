/*
 * Shows an interstitial ad dialog once Glide has loaded its bitmap. The dialog is bound to the
 * image URL. Its show and click events both carry a target URL read from the ad config. Tapping
 * the ad logs a click, opens that URL in a web page and closes the dialog.
 */
package com.welsalia.common

import android.graphics.Bitmap
import android.view.Gravity
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.welsalia.common.databinding.AhzyDialogInterstitialAdBinding
import com.welsalia.common.module.web.WebPageFragment
import com.welsalia.common.util.AdConfigHelper
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.rainy.dialog.CommonBindDialog
import com.umeng.analytics.MobclickAgent

class InterstitialAdTarget(private val activity: FragmentActivity, private val imageUrl: String) :
    SimpleTarget<Bitmap>() {
    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        val dialog = CommonBindDialog<AhzyDialogInterstitialAdBinding>()
        dialog.setLayout(R.layout.ahzy_dialog_interstitial_ad)
        // Back presses and outside touches are ignored, so only the close or jump buttons end the
        // dialog.
        dialog.canceledOnBackPressed = false
        dialog.canceledOnTouchOutside = false
        dialog.setGravity(Gravity.CENTER)
        dialog.setWindowAnimations(R.style.bottom_menu_animation)
        dialog.setAction { binding, dialog ->
            binding.url = imageUrl
            binding.onClickBack = View.OnClickListener {
                dialog?.dismiss()
            }
            // The map is built once, so the show event, the click event and the jump all use the
            // same URL.
            val map = mapOf("url" to AdConfigHelper.extraValue("interactive_ad_interstitial_url"))
            MobclickAgent.onEvent(activity, "interactive_ad_interstitial_show", map)
            binding.onClickJump = View.OnClickListener {
                MobclickAgent.onEvent(activity, "interactive_ad_interstitial_click", map)
                // If the config gives no URL, an empty string is passed.
                WebPageFragment.start(activity, map["url"] ?: "")
                dialog?.dismiss()
            }
        }
        dialog.show(activity)
    }
}
