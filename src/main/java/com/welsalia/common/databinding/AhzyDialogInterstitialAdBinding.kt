/*
 * Each property setter stores the value and applies it to its view at once: url loads the ad
 * image, onClickJump goes on the image and onClickBack on the close button.
 */
package com.welsalia.common.databinding

import android.view.View
import android.widget.ImageView
import androidx.databinding.ViewDataBinding
import com.welsalia.base.bindingadapter.bindSrcToImage
import com.welsalia.common.R

/** The binding of ahzy_dialog_interstitial_ad: the ad image, its link and the close button. */
class AhzyDialogInterstitialAdBinding(root: View) : ViewDataBinding(root) {
    private val ivAd: ImageView = root.findViewById(R.id.iv_ad)
    private val tvClose: View = root.findViewById(R.id.tv_close)

    var url: String? = null
        set(value) {
            field = value
            bindSrcToImage(ivAd, value)
        }

    var onClickBack: View.OnClickListener? = null
        set(value) {
            field = value
            // Setting null removes the close button's earlier listener.
            tvClose.setOnClickListener(value)
        }

    var onClickJump: View.OnClickListener? = null
        set(value) {
            field = value
            ivAd.setOnClickListener(value)
        }
}
