/*
 * Request carrying only a type string for an app praise record.
 */
package com.welsalia.common.data.bean

data class AppPraiseDeviceRecordReq(val type: String)
