package com.garnetor.bodysensingskippingrope.util

import android.app.Activity
import android.content.pm.PackageInfo
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import androidx.activity.ComponentActivity
import com.garnetor.bodysensingskippingrope.AppTest
import com.garnetor.bodysensingskippingrope.MainActivity
import com.garnetor.bodysensingskippingrope.R
import com.garnetor.bodysensingskippingrope.module.mine.vip.VipFragment
import com.garnetor.bodysensingskippingrope.util.CheckLoginAndVip.CheckLoginAndVipFailType
import com.rainy.dialog.CommonBindDialog
import com.welsalia.base.util.ActivityLauncher.FragmentHostActivity
import com.welsalia.common.AhzyLib
import com.welsalia.common.common.UserManager
import com.welsalia.common.module.wechatlogin.WeChatLoginActivity
import com.welsalia.common.util.AdConfigHelper
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

class CheckLoginAndVipTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Lazy so each test can prepare the backend and the login before the activity starts.
     */
    private val main by lazy {
        UserManager.setAgreement(app)
        Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }
    private val fails = mutableListOf<CheckLoginAndVipFailType>()
    private var passed = 0

    /**
     * Runs the screen that the main activity started for a result, [act] done on it, until it
     * ends; the main activity then gets its result, and the check's fragment is gone 200 ms later.
     */
    private fun <A : Activity> runStarted(screen: Class<A>, act: (A) -> Unit) {
        // Idling first lets the check start its screen.
        idle()
        val started = shadowOf(main).nextStartedActivityForResult
        assertEquals(screen.name, started.intent.component!!.className)
        val activity = Robolectric.buildActivity(screen, started.intent).setup().get()
        act(activity)
        // Waits until the screen finishes itself; the test never finishes it.
        waitFor { activity.isFinishing.takeIf { it } }
        // Cleared so a later noScreenStarted sees only new starts.
        shadowOf(main).clearNextStartedActivities()
        // Hands back the screen's own result code and data, as the system does on return.
        shadowOf(main).receiveResult(started.intent, shadowOf(activity).resultCode, shadowOf(activity).resultIntent)
        settle()
    }

    /** Runs the main thread until the check's fragment, removed 200 ms after a check, is gone. */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))

    private fun back(activity: ComponentActivity) = activity.onBackPressedDispatcher.onBackPressed()

    private fun waitForToast(text: String) = waitFor { ShadowToast.getTextOfLatestToast()?.takeIf { it == text } }

    /**
     * Sends a code to a fixed number, reads it from the backend, and signs in with it.
     */
    private fun phoneCodeLogin(login: WeChatLoginActivity) {
        login.findViewById<EditText>(R.id.et_phone).setText("13800000000")
        login.findViewById<View>(R.id.tv_send_code).performClick()
        waitForToast("验证码已发送")
        // The backend keeps the code it sent, so no message has to arrive.
        login.findViewById<EditText>(R.id.et_code).setText(backend.phoneCode("13800000000"))
        login.findViewById<View>(R.id.btn_phone_login).performClick()
    }

    private fun noScreenStarted() = assertNull(shadowOf(main).nextStartedActivityForResult)

    @Test
    fun checkLogin() {
        // The first attempt backs out of login: one failOnLogin and no pass.
        CheckLoginAndVip.checkLogin(main, onFail = { fails += it }) { passed++ }
        runStarted(WeChatLoginActivity::class.java, ::back)
        CheckLoginAndVip.checkLogin(main, onFail = { fails += it }) { passed++ }
        runStarted(WeChatLoginActivity::class.java, ::phoneCodeLogin)
        // The second attempt signs in, so it passes once.
        assertEquals(listOf(CheckLoginAndVipFailType.failOnLogin) to 1, fails to passed)
        assertTrue(AhzyLib.userIsLogin(app))

        // Signed in now, so the check passes without starting a screen.
        CheckLoginAndVip.checkLogin(main) { passed++ }
        settle()
        noScreenStarted()
        assertEquals(2, passed)
    }

    @Test
    fun checkLoginAndVip() {
        CheckLoginAndVip.checkLoginAndVip(main, VipFragment::class.java, onFail = { fails += it }) { passed++ }
        runStarted(WeChatLoginActivity::class.java, ::back)
        CheckLoginAndVip.checkLoginAndVip(main, VipFragment::class.java, onFail = { fails += it }) { passed++ }
        runStarted(WeChatLoginActivity::class.java, ::phoneCodeLogin)
        // Signed in but not VIP: the VIP page follows.
        runStarted(FragmentHostActivity::class.java, ::back)
        // Backing out of login, then out of the VIP page after signing in, gives one failure each
        // and no pass.
        assertEquals(listOf(CheckLoginAndVipFailType.failOnLogin, CheckLoginAndVipFailType.failOnVip) to 0, fails to passed)

        backend.user(AhzyLib.getUserInfo(app)!!.id!!)!!.vip = true
        // The user info is reread so the app sees the VIP flag.
        runBlocking { AhzyLib.queryUserInfo(app) }
        CheckLoginAndVip.checkLoginAndVip(main, VipFragment::class.java) { passed++ }
        settle()
        noScreenStarted()
        assertEquals(1, passed)
    }

    @Test
    fun leavingTheScreenRightAfterACheckDoesNotCrash() {
        runBlocking { AhzyLib.deviceNumLogin { _, _, _ -> } }
        UserManager.setAgreement(app)
        val screen = Robolectric.buildActivity(MainActivity::class.java).setup()
        val crashes = mutableListOf<Throwable>()
        // Crashes on this thread are collected rather than ending the run, so the delayed work
        // after destroy can be checked.
        Thread.currentThread().setUncaughtExceptionHandler { _, e -> crashes += e }
        try {
            CheckLoginAndVip.checkLogin(screen.get()) { passed++ }
            // Destroyed before the check's 200 ms cleanup runs.
            screen.pause().stop().destroy()
            settle()
        } finally {
            Thread.currentThread().uncaughtExceptionHandler = null
        }
        // The check passes at once for a signed-in user, and its later cleanup must not throw.
        assertEquals(1 to emptyList<Throwable>(), passed to crashes)
    }

    @Test
    fun toVipAndGetResult() {
        runBlocking { AhzyLib.deviceNumLogin { _, _, _ -> } }
        // The app's start reads the ad config too: it is done before the test switches auditing on.
        backend.adConfig = mapOf("switches" to mapOf("started" to true))
        // Touching main starts the app, which reads the ad config; wait until that read is done.
        waitUntil { main.let { AdConfigHelper.adIsShow("started") } }
        val results = mutableListOf<Boolean>()
        // While auditing, toVipAndGetResult answers true without opening the VIP page.
        backend.adConfig = mapOf("auditing" to true)
        try {
            runBlocking { AdConfigHelper.refresh() }
            CheckLoginAndVip.toVipAndGetResult(main, VipFragment::class.java) { results += it }
            noScreenStarted()
        } finally {
            // Restored even if an assertion fails, so the later steps see the normal config.
            backend.adConfig = emptyMap()
            runBlocking { AdConfigHelper.refresh() }
        }

        // Installs a package of this name, as the VIP page's payment needs.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.eg.android.AlipayGphone" })
        // Once unpaid, once paid: results gain false, then true, after the true from auditing.
        for (paid in listOf(false, true)) {
            CheckLoginAndVip.toVipAndGetResult(main, VipFragment::class.java) { results += it }
            runStarted(FragmentHostActivity::class.java) { page ->
                val goods = page.findViewById<LinearLayout>(R.id.ll_goods)
                // The good the backend hides is not offered.
                assertEquals(2, waitFor { goods.childCount.takeIf { it > 0 } })
                page.findViewById<View>(R.id.btn_pay).performClick()
                val dialog = waitFor { page.supportFragmentManager.fragments.firstOrNull { it is CommonBindDialog<*> } }
                // Marked paid before confirming, so the confirm finds the order paid.
                if (paid) backend.markPaid(backend.orders.last().outTradeNo)
                dialog.requireView().findViewById<View>(R.id.btn_confirm).performClick()
                if (!paid) {
                    // Unpaid: the toast shows on confirm, and backing out returns a failure.
                    waitForToast("用户确定支付")
                    back(page)
                }
            }
        }
        // One true from auditing, then false unpaid and true paid.
        assertEquals(listOf(true, false, true), results)
        assertTrue(AhzyLib.userIsVip(app))

        // Now VIP, so it answers true without opening a screen.
        CheckLoginAndVip.toVipAndGetResult(main, VipFragment::class.java) { results += it }
        noScreenStarted()
        assertEquals(listOf(true, false, true, true), results)
    }
}
