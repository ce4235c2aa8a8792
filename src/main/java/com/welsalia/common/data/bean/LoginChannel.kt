/*
 * The three third-party channels a login can go through.
 */
package com.welsalia.common.data.bean

enum class LoginChannel {
    QQ, WECHAT, HUAWEI
}
