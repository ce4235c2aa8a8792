/*
 * Declares a sharing contract: init takes QQ and WeChat credentials with a context, and release
 * takes an activity. Four share methods send an image, video, music or H5 page from an activity.
 * Each share method also takes an enableLoading flag that defaults to true, plus an optional
 * target platform and an optional listener that both default to null.
 */
package com.welsalia.common.plugin

import android.app.Activity
import android.content.Context

interface ISharePlugin {


    /**
     * Target platforms that a share call or a listener callback can name.
     */
    enum class SharePlatform {
        Qq,
        QZone,
        WeChat,
        WeChatCircle,
    }

    /**
     * Every callback receives the platform it concerns, so one listener can serve shares to
     * several platforms.
     */
    interface ShareListener {
        fun onStart(platform: SharePlatform)

        fun onResult(platform: SharePlatform)

        fun onCancel(platform: SharePlatform)

        /**
         * This is the only callback that also receives the failure cause.
         */
        fun onError(platform: SharePlatform, t: Throwable)
    }


    /**
     * 初始化
     */
    fun init(
        context: Context,
        qqAppId: String,
        qqAppKey: String,
        wxAppId: String,
        wxAppSecret: String,
    )

    /**
     * 释放
     */
    fun release(activity: Activity)

    /**
     * 分享图片
     */
    fun shareImage(
        activity: Activity,
        image: Any,
        title: String? = null,
        thumb: Any? = null,
        enableLoading: Boolean = true,
        platform: SharePlatform? = null,
        listener: ShareListener? = null,
    )

    /**
     * 分享视频
     */
    fun shareVideo(
        activity: Activity,
        title: String,
        description: String? = null,
        dataUrl: String? = null,
        image: Any? = null,
        enableLoading: Boolean = true,
        platform: SharePlatform? = null,
        listener: ShareListener? = null,
    )

    /**
     * 分享音乐
     */
    fun shareMusic(
        activity: Activity,
        title: String,
        description: String,
        targetUrl: String? = null,
        dataUrl: String? = null,
        image: Any? = null,
        enableLoading: Boolean = true,
        platform: SharePlatform? = null,
        listener: ShareListener? = null,
    )

    /**
     * 分享 h5
     */
    fun shareH5(
        activity: Activity,
        title: String,
        description: String,
        targetUrl: String,
        image: Any? = null,
        enableLoading: Boolean = true,
        platform: SharePlatform? = null,
        listener: ShareListener? = null,
    )
}
