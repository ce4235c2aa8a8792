package com.welsalia.base.util

import android.view.LayoutInflater
import android.view.ViewGroup
import java.lang.reflect.ParameterizedType

/**
 * Inflates the binding named by the first type argument of this object's superclass, through the
 * binding's static inflate, as a page of a generic base class needs.
 */
@Suppress("UNCHECKED_CAST")
fun <VB> Any.inflateTypeArgumentBinding(inflater: LayoutInflater, container: ViewGroup?): VB {
    val bindingClass = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0] as Class<*>
    return bindingClass
        .getMethod("inflate", LayoutInflater::class.java, ViewGroup::class.java, Boolean::class.javaPrimitiveType)
        .invoke(null, inflater, container, false) as VB
}
