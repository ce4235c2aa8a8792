/*
 * Passes the held coroutine and a value to dispatchValue on the main dispatcher, suspending the
 * caller until it finishes.
 */
package com.welsalia.base.coroutine

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CoroutineMainDispatch(private val coroutine: Coroutine) {
    suspend operator fun invoke(value: Any?) {
        // 切换到主线程处理
        withContext(Dispatchers.Main) {
            dispatchValue(coroutine, value)
        }
    }
}
