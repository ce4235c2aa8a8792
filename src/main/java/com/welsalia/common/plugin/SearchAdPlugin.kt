/*
 * Initialised with the app, the search ad config maps and a debug flag.
 */
package com.welsalia.common.plugin

import com.welsalia.common.AhzyApplication

interface SearchAdPlugin {
    fun init(application: AhzyApplication, configList: List<Map<String, Any?>>, isDebug: Boolean)
}
