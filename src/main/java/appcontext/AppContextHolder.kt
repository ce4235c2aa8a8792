package appcontext

import org.koin.core.component.KoinComponent

/**
 * Reaches what Koin holds, such as the application Context, from code that has no Context.
 */
object AppContextHolder : KoinComponent
