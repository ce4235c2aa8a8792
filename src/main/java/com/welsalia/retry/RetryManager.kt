/*
 * Stores pending string payloads through RetryDao and replays them in the background through
 * actions registered per tag. init must run first, since it sets the lateinit DAO and starts an
 * endless loop that calls retry after each gap. retry purges expired rows and then hands each
 * remaining row to its tag's action. addRetryData registers that action in the shared map and
 * inserts the row asynchronously.
 */
package com.welsalia.retry

import android.app.Application
import com.welsalia.retry.db.RetryDatabase
import com.welsalia.retry.db.dao.RetryDao
import com.welsalia.retry.db.entity.RetryEntity
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONException
import timber.log.Timber
import java.util.Collections

object RetryManager {
    private lateinit var mApp: Application
    internal lateinit var mRetryDao: RetryDao
    /**
     * Keyed by tag, so a later addRetryData with the same tag replaces the action for every stored
     * row of that tag.
     */
    private val mRetryActionTagMap = Collections.synchronizedMap(mutableMapOf<String, RetryAction>())
    private var mRetryGap = 0L

    interface RetryAction {
        @Throws(JSONException::class)
        suspend fun retry(data: String?): Boolean
    }

    private suspend fun deleteExpiredRetryData() {
        mRetryDao.deleteExpiredRetryData(System.currentTimeMillis())
    }

    internal suspend fun retry() {
        deleteExpiredRetryData()
        val allRetryData = mRetryDao.queryAll()
        allRetryData.forEach {
            // Registrations live only in memory and are lost on restart: a row whose tag has no
            // action yet is kept untouched until addRetryData registers one.
            val action = mRetryActionTagMap[it.tag] ?: return@forEach
            // 重试动作抛出异常视为失败
            val result = runCatching {
                action.retry(it.data)
            }.getOrNull() ?: false
            if (result) {
                mRetryDao.delete(it.id!!)
            } else {
                // Bounds attempts at retryMaxCount: with 3, failures raise the count 0→1→2, and
                // the third failure sees 2 < 2 false and deletes the row.
                if (it.retryCount < it.retryMaxCount - 1) {
                    it.retryCount++
                    mRetryDao.update(it)
                } else {
                    mRetryDao.delete(it.id!!)
                }
            }
        }
    }

    fun init(app: Application, retryGap: Long) {
        mApp = app
        mRetryDao = RetryDatabase.getDatabase(mApp).retryDao()
        mRetryGap = retryGap
        // The loop delays before each pass, so the first pass runs one gap after init; a thrown
        // error is only logged and the loop continues.
        GlobalScope.launch {
            while (true) {
                delay(retryGap)
                runCatching {
                    retry()
                }.onSuccess {
                    Timber.d("retry success")
                }.onFailure {
                    Timber.d("retry fail: ${it.message}")
                }
            }
        }
    }

    /*
       添加重试数据
       @param data 重试数据
       @param tag 重试数据类型标签 key
       @param retryMaxCount 重试最大次数
       @param liveTime 重试数据存活时间
       @param retryAction 重试动作
   */

    fun addRetryData(
        data: String,
        tag: String,
        retryMaxCount: Int = Int.MAX_VALUE,
        liveTime: Long = Long.MAX_VALUE,
        retryAction: RetryAction,
    ) {
        // Registered before the insert, so the row's action is already in the map when the row is
        // stored.
        mRetryActionTagMap[tag] = retryAction
        // 数据持久化
        GlobalScope.launch {
            runCatching {
                val currentTime = System.currentTimeMillis()
                val retryValue = RetryEntity(
                    data = data,
                    tag = tag,
                    retryCount = 0,
                    retryMaxCount = retryMaxCount,
                    createTime = currentTime,
                    expirationTime = if (liveTime != Long.MAX_VALUE) {
                        currentTime + liveTime
                    } else {
                        Long.MAX_VALUE
                    }
                )
                mRetryDao.insert(retryValue)
            }.onSuccess {
                Timber.d("addRetryData success")
            }.onFailure {
                Timber.d("addRetryData fail: ${it.message}")
            }
        }
    }
}
