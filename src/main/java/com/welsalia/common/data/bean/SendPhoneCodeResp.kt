/*
 * The uuid the backend returns after sending a phone code.
 */
package com.welsalia.common.data.bean

data class SendPhoneCodeResp(val uuid: String)
