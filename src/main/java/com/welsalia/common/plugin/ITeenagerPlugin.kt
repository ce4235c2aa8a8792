/*
 * Initialised with the app's AhzyApplication; nothing else is declared.
 */
package com.welsalia.common.plugin

import com.welsalia.common.AhzyApplication

interface ITeenagerPlugin {
    fun init(application: AhzyApplication)
}
