/*
 * Binds the huifu_alipay_dialog layout: it finds the cancel and confirm views once, when it is
 * built, and lets callers set their click listeners or clear them with null.
 */
package com.welsalia.huifualipay.databinding

import android.view.View
import androidx.databinding.ViewDataBinding
import com.welsalia.huifualipay.R

/** The binding of huifu_alipay_dialog: its cancel and confirm buttons. */
class HuifuAlipayDialogBinding(root: View) : ViewDataBinding(root) {
    /**
     * The non-null type makes a missing view fail here, at construction.
     */
    private val tvCancel: View = root.findViewById(R.id.tv_cancel)
    private val btnConfirm: View = root.findViewById(R.id.btn_confirm)

    fun setOnClickCancel(listener: View.OnClickListener?) = tvCancel.setOnClickListener(listener)

    fun setOnClickConfirm(listener: View.OnClickListener?) = btnConfirm.setOnClickListener(listener)
}
