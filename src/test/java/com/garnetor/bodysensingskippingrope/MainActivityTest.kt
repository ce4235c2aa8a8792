/*
 * Runs MainActivity under Robolectric to check the privacy-policy gate. On first launch a dialog
 * shows and HealthCenterFragment is absent. Agreeing resumes the fragment and records agreement,
 * so a second launch skips the dialog. Disagreeing finishes the activity with neither the fragment
 * nor the agreement.
 */
package com.garnetor.bodysensingskippingrope

import android.view.View
import com.garnetor.bodysensingskippingrope.module.three_page.HealthCenterFragment
import com.welsalia.common.common.UserManager
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import com.welsalia.common.R as CommonR

class MainActivityTest : AppTest() {
    private fun start() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * Null when the content container holds no fragment or holds one of another type.
     */
    private fun MainActivity.healthCenter() =
        supportFragmentManager.findFragmentById(android.R.id.content) as? HealthCenterFragment

    /**
     * Counts a dialog only while it is showing, so one dismissed in an earlier step counts as
     * none.
     */
    private fun privacyDialog() = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    @Test
    fun privacyDialogOnFirstRunOnlyThenHealthCenter() {
        val first = start()
        assertNull(first.healthCenter())
        privacyDialog()!!.findViewById<View>(CommonR.id.btn_submit).performClick()
        // Runs the main-thread work the click queued before the fragment is checked.
        idle()
        assertTrue(first.healthCenter()!!.isResumed)
        assertNotNull(first.findViewById(R.id.tv_vip))
        assertTrue(UserManager.isAgreement(first.application))

        // The second launch reads the agreement stored by the first.
        val next = start()
        assertNull(privacyDialog())
        assertTrue(next.healthCenter()!!.isResumed)
    }

    @Test
    fun refusingThePrivacyPolicyFinishes() {
        val activity = start()
        privacyDialog()!!.findViewById<View>(CommonR.id.tv_disagree).performClick()
        // Lets the queued finish run before isFinishing is checked.
        idle()
        assertTrue(activity.isFinishing)
        assertNull(activity.healthCenter())
        assertFalse(UserManager.isAgreement(activity.application))
    }
}
