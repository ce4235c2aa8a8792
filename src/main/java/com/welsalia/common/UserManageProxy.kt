/*
 * Passes each sign-in, sign-out, token and user call straight to the backend API and returns its
 * result unchanged, keeping no state of its own.
 */
package com.welsalia.common

import com.welsalia.common.data.bean.LoginReq
import com.welsalia.common.data.bean.LoginResp
import com.welsalia.common.data.bean.User
import com.welsalia.common.net.AhzyApi
import org.koin.java.KoinJavaComponent

/**
 * Signs the user in and out, refreshes tokens and reads the user, through the backend.
 */
class UserManageProxy {
    /**
     * A getter, so every call fetches the API from Koin, which must be started before the first
     * call.
     */
    private val api get() = KoinJavaComponent.get<AhzyApi>(AhzyApi::class.java)

    suspend fun login(req: LoginReq): LoginResp? = api.login(req)

    suspend fun phoneOneKeyLogin(appKey: String, verify: String, req: LoginReq): LoginResp? =
        api.phoneOneKeyLogin(appKey, verify, req)

    suspend fun phoneCodeLogin(req: LoginReq): LoginResp? = api.phoneCodeLogin(req)

    suspend fun logout() = api.logout()

    suspend fun getUserInfo(): User? = api.getUserInfo()

    suspend fun refreshToken(token: String): LoginResp? = api.refreshToken(token)
}
