package com.welsalia.common.module.policy

import android.app.Dialog
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import app.net.ApiConfig
import com.garnetor.bodysensingskippingrope.AppTest
import com.garnetor.bodysensingskippingrope.MainActivity
import com.rainy.dialog.CommonBindDialog
import com.welsalia.common.AhzyConfig
import com.welsalia.common.AhzyLib
import com.welsalia.common.R
import com.welsalia.common.module.web.loadedUrl
import com.welsalia.common.module.web.startedPage
import com.welsalia.common.module.web.title
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import sp.spGetString

class PrivacyPolicyHelperTest : AppTest() {

    /**
     * idle() lets the dialog fragment commit before it is looked up by its tag, the class name.
     */
    private fun shownDialog(activity: FragmentActivity): Dialog {
        idle()
        val fragment = activity.supportFragmentManager.findFragmentByTag(CommonBindDialog::class.java.name)
        return (fragment as CommonBindDialog<*>).requireDialog()
    }

    @Test
    fun agreeRunsItsCallbackAndDisagreeItsOwnOrFinishesTheActivity() {
        // The launcher asks first and gives no disagree callback: refusing closes it.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shownDialog(main).findViewById<View>(R.id.tv_disagree).performClick()
        assertTrue(main.isFinishing)

        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        var agreed = 0
        var refused = 0
        // The first lambda runs on disagree and the trailing one on agree.
        PrivacyPolicyHelper.showPrivacyPolicyDialog(activity, { refused++ }) { agreed++ }
        val dialog = shownDialog(activity)
        dialog.findViewById<View>(R.id.btn_submit).performClick()
        assertEquals(1 to 0, agreed to refused)
        assertFalse(dialog.isShowing)

        PrivacyPolicyHelper.showPrivacyPolicyDialog(activity, { refused++ }) { agreed++ }
        shownDialog(activity).findViewById<View>(R.id.tv_disagree).performClick()
        assertEquals(1 to 1, agreed to refused)
        // When a disagree callback is given, refusing runs it and leaves the activity open.
        assertFalse(activity.isFinishing)
    }

    @Test
    fun linksOpenTheirPolicyAndTheVivoPrivacyPageShieldsTheDeviceOnceADay() {
        // The "vivo" test config makes reading the privacy page report a device shield.
        AhzyLib.ahzyConfig.testConfig = AhzyConfig.TestConfig("vivo")
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        PrivacyPolicyHelper.showPrivacyPolicyDialog(activity) {}
        val message = shownDialog(activity).findViewById<TextView>(R.id.tv_message)
        // The spans follow the order of the text: user agreement first, privacy policy second.
        val links = (message.text as Spanned).let { it.getSpans(0, it.length, ClickableSpan::class.java) }
        val shields = { backend.received["shield"].orEmpty().size }
        val before = shields()

        links[0].onClick(message)
        val user = startedPage()
        assertEquals("《用户协议》" to ApiConfig.userUrl, user.title to user.loadedUrl)

        fun readPrivacyToTheBottom() {
            links[1].onClick(message)
            val privacy = startedPage()
            assertEquals("《隐私政策》" to ApiConfig.privacyUrl, privacy.title to privacy.loadedUrl)
            // Scrolling the web view counts as reading the page to the bottom.
            privacy.findViewById<WebView>(R.id.web_view).scrollTo(0, 1)
        }
        readPrivacyToTheBottom()
        // The first full read uploads one shield and records the date in lastShieldDeviceDate.
        waitUntil { shields() == before + 1 && activity.spGetString("lastShieldDeviceDate") != null }
        readPrivacyToTheBottom()
        // A second read on the same day must not upload again. The pause gives a wrong upload time
        // to appear.
        Thread.sleep(300)
        assertEquals(before + 1, shields())
    }
}
