package com.rainy.viewmodel

import android.os.Bundle

import androidx.databinding.ViewDataBinding
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView

import com.rainy.base.BaseViewModel

import x2.ItemBinder

abstract class RecyclerAndroidViewModel<T> : BaseViewModel() {
    var intervalTime = 500
    var data = MutableLiveData<List<T>>()

    /**
     * Bound once at construction, so the adapter always reaches the open functions and overrides
     * apply.
     */
    val itemClick: (Int, T) -> Unit = this::itemClick

    val itemLongClick: (Int, T) -> Unit = this::itemLongClick

    val diffItemHolder: (T, T) -> Boolean = this::diffItemHolder

    val diffContentHolder: (T, T) -> Boolean = this::diffContentHolder

    val itemChangePayload: (Bundle, T, T) -> Unit = this::itemChangePayload

    /** used to custom bind change */
    val itemChangeBindViewHolder: (ViewDataBinding, Bundle, Int, T, RecyclerView.ViewHolder) -> Unit = this::itemChangeBindViewHolder

    /** used to custom bind */
    val itemBindViewHolder: (ViewDataBinding, Int, T, RecyclerView.ViewHolder) -> Unit = this::itemBindViewHolder

    abstract fun createItemBinder(): ItemBinder<T>

    fun itemBinder(): ItemBinder<T> = createItemBinder()

    /** override this function to add specific implementation */
    open fun itemClick(pos: Int, item: T) {}

    /** override this function to add specific implementation */
    open fun itemLongClick(pos: Int, item: T) {}

    /** override this function to add specific implementation */
    open fun itemBindViewHolder(dataBinding: ViewDataBinding, pos: Int, item: T, viewHolder: RecyclerView.ViewHolder) {}

    /** override this function to add specific implementation */
    open fun itemChangeBindViewHolder(dataBinding: ViewDataBinding, bundle: Bundle, pos: Int, item: T, viewHolder: RecyclerView.ViewHolder) {}

    /** override this function to add specific implementation */
    open fun itemChangePayload(bundle: Bundle, oldItem: T, newItem: T) {}

    /** override this function to add specific implementation */
    abstract fun diffItemHolder(oldItem: T, newItem: T): Boolean

    /** override this function to add specific implementation */
    abstract fun diffContentHolder(oldItem: T, newItem: T): Boolean

    fun diffAddItem(pos: Int, item: T) {
        // All four edits do nothing while data has no value yet, so seed data before editing.
        val list = data.value ?: return
        // A fresh copy is posted so the observer gets a new list to diff against the old one
        // rather than the same instance changed in place.
        val newList = ArrayList(list)
        // pos must be within 0..size; for a list of 3, pos 3 appends and pos 4 throws.
        newList.add(pos, item)
        diffUpdateData(newList)
    }

    fun diffRemoveItem(pos: Int) {
        val list = data.value ?: return
        val newList = ArrayList(list)
        // Throws when pos is outside 0 until size.
        newList.removeAt(pos)
        diffUpdateData(newList)
    }

    fun diffUpdateItem(pos: Int, item: T) {
        val list = data.value ?: return
        val newList = ArrayList(list)
        newList[pos] = item
        diffUpdateData(newList)
    }

    fun diffAddItem(item: T) {
        val list = data.value ?: return
        val newList = ArrayList(list)
        newList.add(item)
        diffUpdateData(newList)
    }

    /**
     * Sets the value directly, so it must be called on the main thread unless an override posts
     * it.
     */
    open fun diffUpdateData(data: List<T>) {
        this.data.value = data
    }
}
