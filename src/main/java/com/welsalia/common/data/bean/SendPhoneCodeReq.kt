/*
 * The phone number to send a login code to, with encPacketSha.
 */
package com.welsalia.common.data.bean

data class SendPhoneCodeReq(val phoneNum: String, val encPacketSha: String)
