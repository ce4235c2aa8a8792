package com.welsalia.common.module.web

import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.garnetor.bodysensingskippingrope.AppTest
import com.welsalia.base.util.ActivityLauncher
import com.welsalia.common.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Opens the page started last, as the system would, and gives its view. */
internal fun startedPage(): View {
    val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
    val host = Robolectric.buildActivity(ActivityLauncher.FragmentHostActivity::class.java, intent).setup().get()
    return host.supportFragmentManager.fragments.single { it is WebPageFragment }.requireView()
}

internal val View.loadedUrl get() = shadowOf(findViewById<WebView>(R.id.web_view)).lastLoadedUrl

internal val View.title get() = findViewById<TextView>(R.id.tv_title).text.toString()

class WebPageFragmentTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun startShowsTheUrlAndStartHtmlTheHtmlUnderTheirTitle() {
        WebPageFragment.start(app, backend.url("/agreement/user.html"), "用户协议")
        val page = startedPage()
        assertEquals("用户协议", page.title)
        assertEquals(backend.url("/agreement/user.html"), page.loadedUrl)

        WebPageFragment.startHtml(app, "<p>会员说明</p>", "会员")
        val html = startedPage()
        assertEquals("<p>会员说明</p>", shadowOf(html.findViewById<WebView>(R.id.web_view)).lastLoadDataWithBaseURL.data)
        assertEquals("会员", html.title)
    }
}
