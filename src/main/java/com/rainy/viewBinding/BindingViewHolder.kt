/*
 * Wraps a view binding in a RecyclerView holder whose item view is the binding root. Both
 * factories inflate against the parent without attaching: one from an explicit binding class, the
 * other through inflateWithGeneric on the given object.
 */
package com.rainy.viewBinding

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

class BindingViewHolder<VB : ViewBinding>(binding: VB) : RecyclerView.ViewHolder(binding.root) {
    companion object {
        @JvmStatic
        fun <VB : ViewBinding> create(clazz: Class<VB>, parent: ViewGroup): BindingViewHolder<VB> {
            val inflater = LayoutInflater.from(parent.context)
            // Attaching is left as false because RecyclerView adds item views to the parent
            // itself.
            val binding = clazz.inflate(inflater, parent, false)
            return BindingViewHolder(binding)
        }

        @JvmStatic
        fun <VB : ViewBinding> createWithGeneric(any: Any, parent: ViewGroup): BindingViewHolder<VB> {
            val inflater = LayoutInflater.from(parent.context)
            val binding = any.inflateWithGeneric<VB>(inflater, parent, false)
            return BindingViewHolder(binding)
        }
    }
}
