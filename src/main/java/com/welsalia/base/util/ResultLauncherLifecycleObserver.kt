package com.welsalia.base.util

import android.app.Activity
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Opens a screen for a result and tells whether it ended with RESULT_OK. It registers with the
 * activity's registry once its owner is created, and is torn down with the owner.
 */
open class ResultLauncherLifecycleObserver(
    private val registry: ActivityResultRegistry,
    private val key: String
) : DefaultLifecycleObserver {
    private lateinit var launcher: ActivityResultLauncher<Intent>
    private var onResult: ((Boolean) -> Unit)? = null

    override fun onCreate(owner: LifecycleOwner) {
        launcher = registry.register(key, owner, ActivityResultContracts.StartActivityForResult()) {
            onResult?.invoke(it.resultCode == Activity.RESULT_OK)
            onResult = null
        }
    }

    fun launch(intent: Intent, onResult: (Boolean) -> Unit) {
        this.onResult = onResult
        launcher.launch(intent)
    }
}
