/*
 * Stores a looked-up track id. If the user had the default track id beforehand, it queries ad
 * event ops in the background.
 */
package com.welsalia.common

import com.welsalia.common.util.AdConfigHelper
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

fun AhzyLibTrackIdCallback(isSuccess: Boolean, trackId: Long?) {
    // This is read before setUserTrackId, so it sees the previous value. The query still runs when
    // the lookup failed.
    val needUpload = AdConfigHelper.userIsDefaultTrackId()
    if (isSuccess) {
        AdConfigHelper.setUserTrackId(trackId)
    }
    if (needUpload) {
        GlobalScope.launch {
            AhzyLibTrackIdQueryCoroutine(trackId)
        }
    }
}
