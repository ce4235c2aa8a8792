/*
 * Declares an empty subclass of TypeToken whose type argument is Any.
 */
package com.welsalia.base.coroutine

import com.welsalia.base.net.convert.TypeToken

class OnCacheTypeToken : TypeToken<Any>()
