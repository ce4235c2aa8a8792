package com.garnetor.bodysensingskippingrope.module.mine.vip

import androidx.databinding.ViewDataBinding
import com.welsalia.common.module.mine.vip.AhzyVipFragment
import com.welsalia.common.module.mine.vip.AhzyVipViewModel

/** The app's VIP purchase page. */
class VipFragment : AhzyVipFragment<ViewDataBinding, AhzyVipViewModel>()
