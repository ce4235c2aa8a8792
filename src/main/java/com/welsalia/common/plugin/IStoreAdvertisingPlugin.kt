package com.welsalia.common.plugin

import android.app.Application
import com.welsalia.common.data.bean.StoreAdvertisingAdIncome
import com.welsalia.common.data.bean.StoreAdvertisingEventOp

/**
 * Reports user actions and ad income to the store and feed advertising platforms.
 */
interface IStoreAdvertisingPlugin {
    /**
     * The kind of advertising that actions and rules belong to; null is accepted where a type is
     * optional.
     */
    enum class AdvertisingType { Store, Feed }

    /**
     * Takes the application and a base URL.
     */
    fun init(application: Application, baseUrl: String)

    /**
     * The period is given in seconds.
     */
    fun loopCheckUploadErrorAction(periodicSecond: Long)

    fun bdAdsAppConvertInit()

    /** The rules of one event type, or every rule when [cvType] is null. */
    fun getCvTypeStoreAdvertisingEventOpList(cvType: String?): List<StoreAdvertisingEventOp>?

    suspend fun queryStoreAdvertisingEventOpList(eventId: Long?, advertisingType: AdvertisingType?)

    /**
     * Takes one ad income record; nothing is returned.
     */
    fun collectAdIncome(adIncome: StoreAdvertisingAdIncome)

    /** Uploads an action; [trackIdCallback] hears whether it worked and the track id. */
    suspend fun storeAdvertisingUserActionUpload(
        advertisingType: AdvertisingType?,
        storeAdvertisingEventOp: StoreAdvertisingEventOp,
        customData: Map<String, Any?>?,
        trackIdCallback: (Boolean, Long?) -> Unit
    )
}
