/*
 * Queries the store advertising event op list for the given track id.
 */
package com.welsalia.common

suspend fun AhzyLibTrackIdQueryCoroutine(trackId: Long?) {
    AhzyLib.queryStoreAdvertisingEventOpList(trackId)
}
