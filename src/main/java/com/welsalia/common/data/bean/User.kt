package com.welsalia.common.data.bean

import androidx.lifecycle.MutableLiveData

/**
 * The signed-in user as the backend describes it; [mStatus] is true for a VIP. [loginType] is kept
 * on this device only.
 */
data class User(
    val id: Long? = null,
    val packetId: Long? = null,
    var nickName: String = "",
    var avatarUrl: String = "",
    var mStatus: Boolean = false
) {
    /**
     * Transient keeps this out of the stored JSON, so it starts empty each time a user is read
     * back.
     */
    @Transient
    val loginType = MutableLiveData<String>()
}
