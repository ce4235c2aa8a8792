/*
 * Request with one field: the shield type for a device.
 */
package com.welsalia.common.data.bean

data class ShieldDeviceReq(val shieldType: String)
