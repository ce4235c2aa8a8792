package com.garnetor.bodysensingskippingrope.module.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment
import com.welsalia.base.util.inflateTypeArgumentBinding

/**
 * A page of the app: its binding [VB] is inflated from the class named in the subclass's type
 * arguments, through the binding's static inflate.
 */
abstract class MYBaseFragment<VB : ViewDataBinding, VM : MYBaseViewModel> : Fragment() {
    abstract val mViewModel: VM

    /**
     * This is set in onCreateView; reading it earlier throws.
     */
    lateinit var mViewBinding: VB

    /** Whether the page has a toolbar of its own; a page that is a tab has none. */
    open fun isSupportToolbar() = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // VB must be the binding named in the subclass's type arguments, with a static
        // inflate(LayoutInflater, ViewGroup, Boolean), as the bindings here have.
        mViewBinding = inflateTypeArgumentBinding(inflater, container)
        return mViewBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // onFragmentCreated runs after the base onViewCreated, so subclasses can rely on the view
        // and binding existing.
        onFragmentCreated(view, savedInstanceState)
    }

    /** Called once the page's views exist. */
    open fun onFragmentCreated(view: View, savedInstanceState: Bundle?) {}
}
