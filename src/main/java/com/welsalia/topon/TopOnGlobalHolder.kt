package com.welsalia.topon

/**
 * While this is null, ad events reach no one.
 */
object TopOnGlobalHolder {
    /** Set by the app to hear about every ad. */
    var globalCallBack: TopOnGlobalCallBack? = null
}
