package com.welsalia.common.module.mine.vip

import android.app.Application
import com.welsalia.common.data.bean.GoodInfo
import com.welsalia.common.module.base.AhzyViewModel

open class AhzyVipViewModel(app: Application) : AhzyViewModel(app) {
    companion object {
        /** What the good costs: its reduced price when [reduced] and it has one, else its price. */
        fun getGoodFinalPrice(good: GoodInfo, reduced: Boolean): Double =
            (if (reduced) good.discountPrice else null) ?: good.realPrice ?: 0.0
    }
}
