package com.welsalia.common.data.bindingadapter

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.garnetor.bodysensingskippingrope.AppTest
import com.welsalia.common.data.bean.AhzyGlobalLiveData
import com.welsalia.common.data.bean.GoodInfo
import com.welsalia.common.data.bean.User
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

class BindingAdaptersTest : AppTest() {

    @Test
    fun goodPriceAndCountdownTexts() {
        val good = GoodInfo(1, realPrice = 30.0, discountPrice = 18.0, limitTime = 3725, limitTimeSwitch = true)
        val text = TextView(RuntimeEnvironment.getApplication())
        // With the switch on, the discount price is shown with the prefix. With a null switch and
        // prefix, the real price is shown bare.
        text.bindGoodPayPrice(good, "¥", true)
        assertEquals("¥18.0", text.text.toString())
        text.bindGoodPayPrice(good, null, null)
        assertEquals("30.0", text.text.toString())

        // limitTime is 3725 seconds. After 1 second, 3724 seconds are left, which is 01:02:04.
        text.bindGoodCountDown(good, 0L, 1_000L, "剩余 ")
        assertEquals("剩余 01:02:04", text.text.toString())
        // the offer starts over once its time is up
        text.bindGoodCountDown(good, 0L, 3_726_000L, null)
        assertEquals("01:02:04", text.text.toString())
        // With the limit switch off, the text is hidden but keeps its space.
        text.bindGoodCountDown(good.copy(limitTimeSwitch = false), 0L, 0L, null)
        assertEquals(View.INVISIBLE, text.visibility)
    }

    @Test
    fun loginAndMemberVisibility() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val root = FrameLayout(activity).also { activity.setContentView(it) }
        val (loggedIn, loggedOut, member, notMember) = List(4) { View(activity).also { view -> root.addView(view) } }
        // The user live data is global. It is reset here and in finally so that no other test sees
        // this user.
        AhzyGlobalLiveData.oAhzyUserLiveData.value = null
        try {
            loggedIn.bindUserLoginDisplay(true)
            loggedOut.bindUserLoginDisplay(false)
            member.bindUserMemberDisplay(true)
            notMember.bindUserMemberExist(false)
            assertEquals(
                listOf(View.INVISIBLE, View.VISIBLE, View.INVISIBLE, View.VISIBLE),
                listOf(loggedIn, loggedOut, member, notMember).map { it.visibility }
            )

            AhzyGlobalLiveData.oAhzyUserLiveData.value = User(id = 1, mStatus = true)
            loggedIn.bindUserLoginExist(true)
            // The Exist binding hides with GONE, where the Display bindings use INVISIBLE.
            assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.GONE), listOf(loggedIn, member, notMember).map { it.visibility })
        } finally {
            AhzyGlobalLiveData.oAhzyUserLiveData.value = null
        }
    }
}
