package com.rainy.dialog

import androidx.databinding.ViewDataBinding

object DialogBinder {
    /** A dialog set up by [block]; show it with show(activity). */
    fun <B : ViewDataBinding> bindDialog(block: CommonBindDialog<B>.() -> Unit): CommonBindDialog<B> =
        CommonBindDialog<B>().apply(block)
}

/**
 * A top-level shortcut to DialogBinder.bindDialog, so callers need no object prefix.
 */
fun <B : ViewDataBinding> bindDialog(block: CommonBindDialog<B>.() -> Unit) = DialogBinder.bindDialog(block)
