/*
 * Kinds of login; SensorsDataHelper logs the constant's name as written.
 */
package com.welsalia.common.data.bean

enum class LoginType {
    QQ, HUAWEI, WECHAT, PHONE, DEVICE_NUM, UNKNOWN
}
