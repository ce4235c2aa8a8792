package com.welsalia.statistics.db.entity

/**
 * One statistics entry: what happened ([name], [action], [obj], [extra]), where and when.
 */
class StatisticsEntity {
    var name: String? = null
    var action: String? = null
    var obj: String? = null
    var extra: String? = null
    var deviceId: String? = null
    var phoneModel: String? = null
    var osVersion: String? = null
    var versionCode: Int? = null
    /**
     * The time the entry is created, in epoch milliseconds, not the time it is uploaded.
     */
    var createTime: Long = System.currentTimeMillis()
}
