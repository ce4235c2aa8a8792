package com.welsalia.common

import android.app.Application
import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo
import com.garnetor.bodysensingskippingrope.AppTest
import com.welsalia.common.common.UserManager
import com.welsalia.common.data.bean.StoreAdvertisingAdIncome
import com.welsalia.common.data.bean.StoreAdvertisingEventOp
import com.welsalia.common.plugin.IStoreAdvertisingPlugin
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.robolectric.RuntimeEnvironment

/**
 * Store advertising rules are checked against a plugin that records everything it receives.
 */
class StoreAdvertisingTest : AppTest() {

    /** The caller's plugin: its rules, and what reaches it. */
    private class Plugin(private val rules: List<StoreAdvertisingEventOp>) : IStoreAdvertisingPlugin {
        /**
         * Copy-on-write lists let the test read and clear the records while uploads are being
         * added.
         */
        val uploads = CopyOnWriteArrayList<Pair<String, Map<String, Any?>?>>()
        val queried = CopyOnWriteArrayList<Long?>()
        val incomes = CopyOnWriteArrayList<StoreAdvertisingAdIncome>()
        var baiduInits = 0
        var baseUrl: String? = null
        var periodicSecond: Long? = null

        fun events() = uploads.map { it.first }

        override fun init(application: Application, baseUrl: String) {
            this.baseUrl = baseUrl
        }

        override fun loopCheckUploadErrorAction(periodicSecond: Long) {
            this.periodicSecond = periodicSecond
        }

        override fun bdAdsAppConvertInit() {
            baiduInits++
        }

        /**
         * A null cvType returns every rule.
         */
        override fun getCvTypeStoreAdvertisingEventOpList(cvType: String?) =
            rules.filter { cvType == null || it.eventType == cvType }

        override suspend fun queryStoreAdvertisingEventOpList(
            eventId: Long?,
            advertisingType: IStoreAdvertisingPlugin.AdvertisingType?
        ) {
            queried += eventId
        }

        override fun collectAdIncome(adIncome: StoreAdvertisingAdIncome) {
            incomes += adIncome
        }

        override suspend fun storeAdvertisingUserActionUpload(
            advertisingType: IStoreAdvertisingPlugin.AdvertisingType?,
            storeAdvertisingEventOp: StoreAdvertisingEventOp,
            customData: Map<String, Any?>?,
            trackIdCallback: (Boolean, Long?) -> Unit
        ) {
            uploads += storeAdvertisingEventOp.eventType to customData
            // Every upload succeeds with track id 7, the id the pay test expects to be queried.
            trackIdCallback(true, 7L)
        }
    }

    @Test
    fun adRulesFireWhenTheirThresholdsAreReached() = runBlocking {
        // The third and fourth arguments come back in the upload as num and numTwo, as checked
        // below.
        val plugin = Plugin(
            listOf(
                StoreAdvertisingEventOp("AD_LTV", ">=", 1, bdAdsLaunch = true),
                StoreAdvertisingEventOp("TOTAL_LTV", ">=", 2),
                StoreAdvertisingEventOp("AVG_ECPM_ADUP", ">=", 300, 3, "and"),
                StoreAdvertisingEventOp("MAX_ECPM_ADUP", ">=", 800, 5, "or")
            )
        )
        AhzyLib.addStoreAdvertisingPlugin(plugin)

        // average eCPM 500 but one ad of the three the "and" rule asks; largest eCPM 500
        AhzyLib.storeAdvertisingAddUserAdLtv(0.5f, 1)
        assertEquals(emptyList<String>(), plugin.events())

        // revenue 1.4 (the Baidu rule uploads once more), average 466 over 3 ads, largest eCPM 900
        AhzyLib.storeAdvertisingAddUserAdLtv(0.9f, 3)
        // TOTAL_LTV does not fire yet, because 0.5 + 0.9 = 1.4 is under 2.
        assertEquals(listOf("AD_LTV", "AD_LTV", "AVG_ECPM_ADUP", "MAX_ECPM_ADUP"), plugin.events())
        assertEquals(mapOf("num" to 300, "numTwo" to 3), plugin.uploads[2].second)
        assertEquals(1, plugin.baiduInits)

        // an eCPM of 100 alone would not pass 800: the largest one seen is kept
        plugin.uploads.clear()
        AhzyLib.storeAdvertisingAddUserAdLtv(0.1f, 1)
        // AD_LTV fires again on every later call while it still holds, not only when its threshold
        // is first crossed.
        assertEquals(listOf("AD_LTV", "AD_LTV", "MAX_ECPM_ADUP"), plugin.events())

        // a payment brings the total past 2
        AhzyLib.storeAdvertisingUserPayUpload(1)
        plugin.uploads.clear()
        AhzyLib.storeAdvertisingAddUserAdLtv(0.1f, 1)
        assertEquals(listOf("AD_LTV", "AD_LTV", "TOTAL_LTV", "MAX_ECPM_ADUP"), plugin.events())
    }

    @Test
    fun firstPayUploadsPayOnceAndPayTotalsFire() = runBlocking {
        val plugin = Plugin(
            listOf(StoreAdvertisingEventOp("PAY_LTV", ">=", 100), StoreAdvertisingEventOp("TOTAL_LTV", ">=", 150))
        )
        AhzyLib.addStoreAdvertisingPlugin(plugin)
        // The first payment uploads PAY, then PAY_LTV with the rule's threshold as num and the
        // paid amount as payAmount.
        AhzyLib.storeAdvertisingUserPayUpload(100)
        assertEquals(listOf("PAY", "PAY_LTV"), plugin.events())
        assertEquals(mapOf("num" to 100, "payAmount" to 100), plugin.uploads[1].second)

        plugin.uploads.clear()
        // PAY is not sent again. The total of 100 + 60 = 160 passes both PAY_LTV at 100 and
        // TOTAL_LTV at 150.
        AhzyLib.storeAdvertisingUserPayUpload(60)
        assertEquals(listOf("PAY_LTV", "TOTAL_LTV"), plugin.events())

        // the first track id the plugin reports asks for its event rules, once
        assertEquals(7L, waitFor { plugin.queried.firstOrNull() })
        // The pause gives a second query time to appear before the test checks that there was only
        // one.
        Thread.sleep(100)
        assertEquals(listOf(7L), plugin.queried)
    }

    @Test
    fun registeredAfterAgreementForActivationRegisterAndIncome() = runBlocking {
        val app = RuntimeEnvironment.getApplication()
        val plugin = Plugin(emptyList())
        // Registering before the agreement throws and leaves the plugin uninitialised.
        assertThrows(Throwable::class.java) { AhzyLib.registerStoreAdvertisingPlugin(plugin, 60) }
        assertNull(plugin.baseUrl)

        UserManager.setAgreement(app)
        AhzyLib.registerStoreAdvertisingPlugin(plugin, 60)
        assertEquals("https://app-api.example", plugin.baseUrl)
        assertEquals(60L, plugin.periodicSecond)

        AhzyLib.storeAdvertisingUserActiveUpload()
        AhzyLib.storeAdvertisingUserRegisterUpload("PHONE")
        // The activation upload carries no custom data, and the register upload carries the login
        // type.
        assertEquals(listOf("ACTIVATION" to null, "REGISTER" to mapOf("loginType" to "PHONE")), plugin.uploads)
        assertEquals(1, plugin.baiduInits)

        // The eCPM string 250000 comes back as revenue 2.5, that is divided by 100,000. A null
        // source becomes "other", the ad type is lowercased and a missing request id becomes "".
        AhzyLib.storeAdvertisingCollectAdIncome("ad-1", MediationAdEcpmInfo("slot", null, "250000", null), "REWARD")
        val income = plugin.incomes.single()
        assertEquals(listOf("other", "reward", "", "ad-1"), listOf(income.adSource, income.adType, income.requestId, income.adId))
        assertEquals(2.5, income.adRevenue, 0.0)
        assertEquals(100, income.versionCode)
    }
}
