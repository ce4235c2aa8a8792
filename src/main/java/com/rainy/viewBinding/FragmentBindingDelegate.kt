/*
 * Binds a fragment's existing view lazily on the first property read by reflectively calling the
 * binding class's static bind(View) method. The result is cached until the fragment's view
 * lifecycle reaches ON_DESTROY, which clears it so the next view gets a fresh binding.
 */
package com.rainy.viewBinding

import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.viewbinding.ViewBinding
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * @Description property delegate
 */
class FragmentBindingDelegate<VB : ViewBinding>(private val clazz: Class<VB>) : ReadOnlyProperty<Fragment, VB> {

    private var _binding: VB? = null

    private var isInitialized = false

    private val binding: VB
        get() = _binding!!

    override fun getValue(thisRef: Fragment, property: KProperty<*>): VB {
        // The property should be read only while the fragment has a view, since viewLifecycleOwner
        // and requireView throw outside that window.
        if (!isInitialized) {
            thisRef.viewLifecycleOwner.lifecycle.addObserver(object : LifecycleObserver {
                @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
                fun onDestroyView() {
                    _binding = null
                    isInitialized = false
                }
            })
            _binding = clazz.getMethod("bind",View::class.java).invoke(null, thisRef.requireView()) as VB
            isInitialized = true
        }
        return binding
    }
}
