package com.welsalia.common

import android.content.Context
import android.content.Intent
import androidx.core.os.bundleOf
import com.welsalia.base.util.ActivityLauncher
import com.welsalia.common.module.web.WebPageFragment

/** A web page to open full screen: its title and URL. */
class FixedWebView(val title: String, val url: String)

/** Opens a [FixedWebView] in the web page screen. */
class FullWebViewFragmentHost(private val page: FixedWebView) {
    fun intent(context: Context?): Intent? = context?.let {
        ActivityLauncher.fragmentIntent(it, WebPageFragment::class.java, bundleOf("url" to page.url, "title" to page.title))
    }
}
