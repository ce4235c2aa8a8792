/*
 * Initialised with two integer flags; uploadAsmLogFile then suspends while uploading.
 */
package com.welsalia.common.plugin

interface AsmLogPlugin {
    fun init(isDebug: Int, traceType: Int)

    suspend fun uploadAsmLogFile()
}
