/*
 * Drives the health center inside MainActivity under Robolectric, with the privacy policy already
 * agreed, by setting text and clicking views by id. It checks the BMI and calorie calculators,
 * including a toast and unchanged results when input is missing. It also checks the tab switch
 * between their panels and the personal info that survives a pause and stop into the next launch,
 * with the weight lost worked out from it. Last, it checks the VIP entry, which opens the VIP page
 * and shows the new state after returning.
 */
package com.garnetor.bodysensingskippingrope.module.three_page

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.garnetor.bodysensingskippingrope.AppTest
import com.garnetor.bodysensingskippingrope.MainActivity
import com.garnetor.bodysensingskippingrope.R
import com.garnetor.bodysensingskippingrope.module.mine.vip.VipFragment
import com.welsalia.base.util.ActivityLauncher
import com.welsalia.common.AhzyLib
import com.welsalia.common.common.UserManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import java.time.Duration

class HealthCenterTest : AppTest() {
    /**
     * Read on every use, so it is the current test's application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /** The health center as the app opens it once the privacy policy is agreed. */
    private fun open(): ActivityController<MainActivity> {
        // Recording agreement first keeps the privacy dialog from covering the screen.
        UserManager.setAgreement(app)
        return Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    private fun ActivityController<MainActivity>.text(id: Int) = get().findViewById<TextView>(id).text.toString()
    /**
     * Setting text runs any text watchers, which is how the weight lost below updates without a
     * click.
     */
    private fun ActivityController<MainActivity>.enter(id: Int, value: String) = get().findViewById<TextView>(id).setText(value)
    private fun ActivityController<MainActivity>.click(id: Int) = get().findViewById<View>(id).performClick()
    private fun ActivityController<MainActivity>.shown(vararg ids: Int) =
        ids.map { get().findViewById<View>(it).visibility == View.VISIBLE }

    /**
     * Visibility of the low, normal and high BMI labels, in that order.
     */
    private fun ActivityController<MainActivity>.bmiFlags() = shown(R.id.tv_bmi_lower, R.id.tv_bmi_common, R.id.tv_bmi_height)

    @Test
    fun bmiShowsTheIndexAndOneStatus() {
        val screen = open()
        screen.enter(R.id.et_age, "30")
        screen.enter(R.id.et_height, "170")
        screen.enter(R.id.et_weight, "60")
        screen.click(R.id.btn_calculate)
        // 60 kg over 1.70 m squared (2.89) is 20.76, shown as 20.8.
        assertEquals("20.8", screen.text(R.id.tv_bmi_result))
        assertEquals(listOf(false, true, false), screen.bmiFlags())
        screen.enter(R.id.et_weight, "45")
        screen.click(R.id.btn_calculate)
        // 45 / 2.89 = 15.57, so only the low label shows.
        assertEquals(listOf(true, false, false), screen.bmiFlags())
        screen.enter(R.id.et_weight, "90")
        screen.click(R.id.btn_calculate)
        // 90 / 2.89 = 31.14, so only the high label shows.
        assertEquals(listOf(false, false, true), screen.bmiFlags())

        screen.enter(R.id.et_age, "")
        screen.click(R.id.btn_calculate)
        // With the age empty the calculation is refused with a toast, and the last result, 31.1,
        // keeps its label.
        assertEquals("请输入完整信息", ShadowToast.getTextOfLatestToast())
        assertEquals("31.1", screen.text(R.id.tv_bmi_result))
        assertEquals(listOf(false, false, true), screen.bmiFlags())
    }

    @Test
    fun caloriesOnTheirTab() {
        val screen = open()
        screen.click(R.id.tv_calorie)
        // The calorie tab shows its own panel and hides the BMI panel.
        assertEquals(listOf(false, true), screen.shown(R.id.ll_bmi, R.id.ll_calorie))
        screen.enter(R.id.et_power, "2")
        screen.enter(R.id.et_eat_kg, "0.5")
        screen.click(R.id.btn_calculate)
        // The test expects 1000.00, with two decimals, for power 2 and 0.5 kg.
        assertEquals("1000.00", screen.text(R.id.tv_cal_result))
        screen.enter(R.id.et_eat_kg, "")
        screen.click(R.id.btn_calculate)
        assertEquals("请输入完整信息", ShadowToast.getTextOfLatestToast())
        // Missing input leaves the last calorie result in place.
        assertEquals("1000.00", screen.text(R.id.tv_cal_result))
        screen.click(R.id.tv_bmi)
        assertEquals(listOf(true, false), screen.shown(R.id.ll_bmi, R.id.ll_calorie))
    }

    @Test
    fun personalInfoIsKeptAndWeightLostFollowsIt() {
        val first = open()
        first.enter(R.id.et_height, "170")
        first.enter(R.id.et_target_weight, "55")
        first.enter(R.id.et_init_weight, "70")
        first.enter(R.id.et_weight, "60")
        // Weight lost is initial minus current: 70 − 60 = 10.
        assertEquals("10", first.text(R.id.tv_minus_weight))
        first.enter(R.id.et_init_weight, "75")
        // 75 − 60 = 15.
        assertEquals("15", first.text(R.id.tv_minus_weight))
        first.enter(R.id.et_weight, "65")
        // 75 − 65 = 10.
        assertEquals("10", first.text(R.id.tv_minus_weight))
        // Sex starts as 女 and each click toggles it; the third click below leaves 男 for the next
        // launch.
        assertEquals("女", first.text(R.id.tv_sex))
        first.click(R.id.tv_sex)
        assertEquals("男", first.text(R.id.tv_sex))
        first.click(R.id.tv_sex)
        assertEquals("女", first.text(R.id.tv_sex))
        first.click(R.id.tv_sex)
        // Pausing and stopping ends this screen; the next open must show what was entered.
        first.pause().stop()

        val second = open()
        val ids = listOf(R.id.et_height, R.id.et_weight, R.id.et_target_weight, R.id.et_init_weight, R.id.tv_minus_weight, R.id.tv_sex)
        // Every field comes back, and weight lost matches the kept values.
        assertEquals(listOf("170", "65", "55", "75", "10", "男"), ids.map { second.text(it) })
        second.enter(R.id.et_weight, "60.5")
        second.pause().stop()

        val third = open()
        assertEquals("60.5", third.text(R.id.et_weight))
        // 75 − 60.5 = 14.5, so weight lost keeps the decimal.
        assertEquals("14.5", third.text(R.id.tv_minus_weight))
    }

    @Test
    fun vipEntryGoesToTheVipPageAndShowsTheStateOnReturn() = runBlocking {
        // Logs in by device number, so there is a user whose VIP flag the backend can change.
        AhzyLib.deviceNumLogin { _, _, _ -> }
        val screen = open()
        assertEquals("开通会员", screen.text(R.id.tv_vip))
        screen.click(R.id.tv_vip)
        // The click must start an activity for a result: FragmentHostActivity hosting VipFragment,
        // named in the activity_launcher_fragment extra.
        val vipPage = shadowOf(screen.get()).nextStartedActivityForResult.intent
        assertEquals(ActivityLauncher.FragmentHostActivity::class.java.name, vipPage.component!!.className)
        assertEquals(VipFragment::class.java.name, vipPage.getStringExtra("activity_launcher_fragment"))

        // The purchase on the VIP page makes the user VIP on the backend.
        backend.user(UserManager.getUser(app)!!.id!!)!!.vip = true
        // Refreshes the stored user from the backend so the app sees the VIP flag.
        AhzyLib.queryUserInfo(app)
        // Returns RESULT_OK from the VIP page, then pauses and resumes the screen so it reads the
        // state again.
        shadowOf(screen.get()).receiveResult(vipPage, Activity.RESULT_OK, null)
        screen.pause().resume()
        assertEquals("会员已开通", screen.text(R.id.tv_vip))
        // Runs main-thread work due in the next 200 ms before the test ends.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
    }
}
