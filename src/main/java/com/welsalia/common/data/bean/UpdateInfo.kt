/*
 * Backend update details; every field may be null, including the version code.
 */
package com.welsalia.common.data.bean

data class UpdateInfo(
    val versionCode: Int? = null,
    val tipsStatus: Boolean? = null,
    val content: String? = null,
    val useDownloadUrl: Boolean? = null,
    val downloadUrl: String? = null
)
