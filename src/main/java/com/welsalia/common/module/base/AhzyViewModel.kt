/*
 * A view model base whose helper runs a suspend block in the view model's scope and reports its
 * outcome to handlers set on the returned execution.
 */
package com.welsalia.common.module.base

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

open class AhzyViewModel(val app: Application) : AndroidViewModel(app) {

    /**
     * Runs [block] on the main thread once the caller has said what follows it:
     * `executeWithPageState { ... }.onSuccess { ... }.onError { ... }`.
     */
    fun executeWithPageState(block: suspend () -> Unit): PageStateExecution {
        val execution = PageStateExecution()
        // Dispatchers.Main posts the block rather than running it now, so handlers chained right
        // away on the main thread are in place before it finishes.
        viewModelScope.launch(Dispatchers.Main) {
            // When the view model is cleared mid-block, the CancellationException is caught here
            // too and reaches onError.
            val result = runCatching { block() }
            // A handler left unset just drops that outcome.
            result.onSuccess { execution.success?.invoke() }
            result.onFailure { execution.error?.invoke(it) }
        }
        return execution
    }

    class PageStateExecution {
        internal var success: (() -> Unit)? = null
        internal var error: ((Throwable) -> Unit)? = null

        fun onSuccess(action: () -> Unit) = apply { success = action }

        fun onError(action: (Throwable) -> Unit) = apply { error = action }
    }
}
