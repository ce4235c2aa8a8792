package com.garnetor.bodysensingskippingrope.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.LifecycleOwner
import com.garnetor.bodysensingskippingrope.R
import com.welsalia.common.module.mine.vip.AhzyVipFragment
import com.welsalia.common.module.mine.vip.AhzyVipViewModel

/**
 * The binding of fragment_vip: a row for each good at its final price, the chosen one marked;
 * a tap on a row chooses it, the pay button goes to the page.
 */
class FragmentVipBinding(root: View) : ViewDataBinding(root) {
    private val llGoods: LinearLayout = root.findViewById(R.id.ll_goods)
    private val btnPay: View = root.findViewById(R.id.btn_pay)

    var page: AhzyVipFragment<*, *>? = null
        set(value) {
            field = value
            value ?: return
            btnPay.setOnClickListener { value.onClickPay() }
        }

    var viewModel: AhzyVipViewModel? = null
        set(value) {
            field = value
            bind()
        }

    override fun setLifecycleOwner(lifecycleOwner: LifecycleOwner?) {
        super.setLifecycleOwner(lifecycleOwner)
        bind()
    }

    /**
     * As with the health center binding, nothing is bound until both the view model and the owner
     * are set, and each run adds another pair of observers.
     */
    private fun bind() {
        val vm = viewModel ?: return
        val owner = lifecycleOwner ?: return
        // Either change redraws every row, since which row is marked depends on both values.
        vm.goods.observe(owner) { showGoods(vm) }
        vm.selectedGood.observe(owner) { showGoods(vm) }
    }

    /**
     * Rows are rebuilt from scratch each time. A null or empty list leaves no rows, and the chosen
     * row is the one equal to selectedGood.
     */
    private fun showGoods(vm: AhzyVipViewModel) {
        llGoods.removeAllViews()
        val context = llGoods.context
        vm.goods.value.orEmpty().forEach { good ->
            val chosen = good == vm.selectedGood.value
            llGoods.addView(TextView(context).apply {
                text = "${good.name}  ¥${AhzyVipViewModel.getGoodFinalPrice(good, false)}"
                textSize = 16f
                setPadding(40, 40, 40, 40)
                setTextColor(ContextCompat.getColor(context, if (chosen) android.R.color.white else R.color.text_main))
                setBackgroundColor(ContextCompat.getColor(context, if (chosen) R.color.colorPrimary else R.color.dialog_bg))
                // A tap only sets selectedGood; its observer then redraws the rows.
                setOnClickListener { vm.selectedGood.value = good }
            })
        }
    }

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            FragmentVipBinding(inflater.inflate(R.layout.fragment_vip, parent, attachToParent))
    }
}
