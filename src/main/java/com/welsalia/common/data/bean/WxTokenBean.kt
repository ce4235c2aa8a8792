/*
 * Token part of a WeChat sign-in: openid, access token and unionid.
 */
package com.welsalia.common.data.bean

data class WxTokenBean(val openid: String?, val access_token: String?, val unionid: String?)
