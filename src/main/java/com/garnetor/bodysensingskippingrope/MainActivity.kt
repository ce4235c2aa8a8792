package com.garnetor.bodysensingskippingrope

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.garnetor.bodysensingskippingrope.module.three_page.HealthCenterFragment
import com.welsalia.common.common.UserManager
import com.welsalia.common.module.policy.PrivacyPolicyHelper

/**
 * The launcher: the privacy policy first, until the user agrees; then the health center.
 */
class MainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After recreation the fragment manager restores what was shown, so the setup is not
        // repeated.
        if (savedInstanceState != null) return
        if (UserManager.isAgreement(application)) {
            showHealthCenter()
        } else {
            // The health center opens only after the user agrees, and the agreement is stored
            // first so the dialog is not shown at the next launch.
            PrivacyPolicyHelper.showPrivacyPolicyDialog(this) {
                UserManager.setAgreement(this)
                showHealthCenter()
            }
        }
    }

    private fun showHealthCenter() {
        supportFragmentManager.beginTransaction().replace(android.R.id.content, HealthCenterFragment()).commit()
    }
}
