/*
 * Supplies a SingleItemBinder built from the subclass's variable and layout ids, routing its
 * per-item callback to bind.
 */
package com.rainy.viewmodel

import android.util.SparseArray

import x2.ItemBinder
import x2.SingleItemBinder

abstract class SingleRecyclerViewModel<T> : RecyclerAndroidViewModel<T>() {

    override fun createItemBinder(): ItemBinder<T> =
        SingleItemBinder(variableId(), layoutId()) { item, array -> bind(item, array) }

    abstract fun variableId(): Int

    abstract fun layoutId(): Int

    /**
     * No-op unless overridden.
     */
    open fun bind(item: T, array: SparseArray<Any>) {}
}
