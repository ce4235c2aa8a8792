package com.welsalia.common

import org.koin.core.context.startKoin
import org.koin.dsl.KoinAppDeclaration

/**
 * Starts Koin with what the app declares.
 */
object DependencyInject {
    fun start(declaration: KoinAppDeclaration) = startKoin(declaration)
}
