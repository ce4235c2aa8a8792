package com.welsalia.common.data.bean

import androidx.lifecycle.MutableLiveData

/**
 * UserManager sets this on every setUser and on logout.
 */
object AhzyGlobalLiveData {
    /** The signed-in user, null when nobody is signed in. */
    val oAhzyUserLiveData = MutableLiveData<User?>()
}
