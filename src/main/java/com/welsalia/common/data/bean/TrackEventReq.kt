/*
 * Parameters of an app event; TrackAppEventCoroutine sends it, params may be null.
 */
package com.welsalia.common.data.bean

data class TrackEventReq(val params: Map<String, Any?>? = null)
