package com.garnetor.bodysensingskippingrope.module.mine.vip

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import com.garnetor.bodysensingskippingrope.databinding.FragmentVipBinding
import com.welsalia.common.module.mine.vip.AhzyVipFragment
import com.welsalia.common.module.mine.vip.AhzyVipViewModel

/** The app's VIP purchase page. */
class VipFragment : AhzyVipFragment<FragmentVipBinding, AhzyVipViewModel>() {
    /**
     * viewModels() scopes the view model to this fragment, not to the activity.
     */
    override val mViewModel: AhzyVipViewModel by viewModels()

    /**
     * page and viewModel are set before the owner; bind then runs once the owner is set, when both
     * of the others already exist.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mViewBinding.page = this
        mViewBinding.viewModel = mViewModel
        mViewBinding.lifecycleOwner = viewLifecycleOwner
    }
}
