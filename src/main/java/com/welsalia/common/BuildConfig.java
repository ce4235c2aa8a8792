package com.welsalia.common;

/**
 * Build flags of the library, as its build writes them.
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
}
