package com.welsalia.common.util

import timber.log.Timber

/** Logs an error message. */
fun Timber.Forest.es(message: String) = e(message)
