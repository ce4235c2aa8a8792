package com.welsalia.base.arch.list.loadmore

/** Where loading the next page of a list stands. */
enum class LoadMoreState {
    /**
     * Each state maps to a text and a progress-bar visibility in the load-more binding adapters.
     */
    STATE_NONE, STATE_LOADING, STATE_END, STATE_ERROR, STATE_FINISHED
}
