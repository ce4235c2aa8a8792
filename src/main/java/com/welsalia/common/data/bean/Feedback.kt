/*
 * Feedback content sent with device, channel and version; contact may be null.
 */
package com.welsalia.common.data.bean

data class Feedback(
    val packetSha: String,
    val umChannel: String,
    val content: String,
    val deviceId: String,
    val versionCode: Int,
    val contact: String?
)
