/*
 * Lets subclasses register several sub-binders through multipleItem and forwards every item bind
 * to each of them after the base handling.
 */
package com.rainy.viewmodel

import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView

import x2.ItemBinder
import x2.MultipleItemBinder
import x2.SubItemBinder

abstract class MultipleRecyclerViewModel<T> : RecyclerAndroidViewModel<T>() {
    private lateinit var list: List<SubItemBinder<T>>

    abstract fun multipleItem(list: MutableList<SubItemBinder<T>>)

    /**
     * Keeps the binder's list for later binds; reading list before this block runs throws
     * UninitializedPropertyAccessException.
     */
    override fun createItemBinder(): ItemBinder<T> = MultipleItemBinder { list = this; multipleItem(this) }

    override fun itemBindViewHolder(dataBinding: ViewDataBinding, pos: Int, item: T, viewHolder: RecyclerView.ViewHolder) {
        super.itemBindViewHolder(dataBinding, pos, item, viewHolder)
        list.forEach {
            it.onBindViewHolder(dataBinding, pos, item, viewHolder)
        }
    }
}
