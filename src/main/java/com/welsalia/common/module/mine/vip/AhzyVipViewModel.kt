package com.welsalia.common.module.mine.vip

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.welsalia.common.AhzyLib
import com.welsalia.common.data.bean.GoodInfo
import com.welsalia.common.module.base.AhzyViewModel
import toast.toast

open class AhzyVipViewModel(app: Application) : AhzyViewModel(app) {
    /**
     * E.g. with realPrice 30.0 and discountPrice 19.9, reduced gives 19.9 and unreduced gives
     * 30.0. With neither price the result is 0.0.
     */
    companion object {
        /** What the good costs: its reduced price when [reduced] and it has one, else its price. */
        fun getGoodFinalPrice(good: GoodInfo, reduced: Boolean): Double =
            (if (reduced) good.discountPrice else null) ?: good.realPrice ?: 0.0
    }

    /** The VIP goods on sale, and the one the user chose (the first until another is tapped). */
    val goods = MutableLiveData<List<GoodInfo>>()
    /**
     * This stays null until the goods load, or when the list is empty.
     */
    val selectedGood = MutableLiveData<GoodInfo?>()

    /** Fetches the goods of this app's channel, which needs no login. */
    fun loadGoods() {
        executeWithPageState {
            // goods is set inside the block, so onSuccess already sees the new list.
            goods.value = AhzyLib.getVipGoodList(AhzyLib.getUmengChannel(app))
        }.onSuccess {
            // Every successful load resets the choice to the first good.
            selectedGood.value = goods.value?.firstOrNull()
        }.onError {
            app.toast(it.message ?: "会员商品加载失败")
        }
    }
}
