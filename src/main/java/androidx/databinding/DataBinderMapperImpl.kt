package androidx.databinding

import android.view.View
import com.welsalia.common.databinding.AhzyDialogInterstitialAdBinding
import com.welsalia.common.databinding.DialogPrivacyPolicyLayoutBinding
import com.welsalia.huifualipay.databinding.HuifuAlipayDialogBinding
import com.welsalia.common.R as CommonR
import com.welsalia.huifualipay.R as HuifuR

/**
 * The binding of each layout that is inflated by id, as the data binding build would map them.
 */
class DataBinderMapperImpl {
    /**
     * Any layout id not listed here yields null, so inflating an unmapped layout through this
     * mapper gives no binding.
     */
    fun getDataBinder(view: View, layoutId: Int): ViewDataBinding? = when (layoutId) {
        CommonR.layout.ahzy_dialog_interstitial_ad -> AhzyDialogInterstitialAdBinding(view)
        CommonR.layout.dialog_privacy_policy_layout -> DialogPrivacyPolicyLayoutBinding(view)
        HuifuR.layout.huifu_alipay_dialog -> HuifuAlipayDialogBinding(view)
        else -> null
    }
}
