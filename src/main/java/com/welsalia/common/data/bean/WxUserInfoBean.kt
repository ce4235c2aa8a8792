/*
 * The nickname and avatar URL from a WeChat sign-in.
 */
package com.welsalia.common.data.bean

data class WxUserInfoBean(val nickname: String?, val headimgurl: String?)
