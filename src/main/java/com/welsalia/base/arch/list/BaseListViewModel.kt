/*
 * Drives a paged list screen by running the subclass's loadList in a coroutine and merging each
 * result into dataList according to the LoadType. loadData marks loading around the request,
 * reports LOADING or NORMAL at start, then sends success to the handleLoadType methods and failure
 * to onLoadDataFail. The pair of page counters and the end flag are shared state between the entry
 * points (onFetchData, onRefresh, onLoadMore, onLoadPre) and the success handlers. Each handler
 * that changes the list republishes it through liveDataList and sets mPageState so the page shows
 * content, empty, or error.
 */
package com.welsalia.base.arch.list

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.welsalia.base.arch.BaseViewModel
import com.welsalia.base.arch.LoadType
import com.welsalia.base.arch.PageState
import com.welsalia.base.arch.PageStateType
import com.welsalia.base.coroutine.Coroutine
import timber.log.Timber

abstract class BaseListViewModel<T : Any>(application: Application) :
    BaseViewModel(application), ListDataSource<T> {

    /**
     * Page number exposed for the current request; onLoadMore and onLoadPre copy it from
     * mTempPageIndex just before loading.
     */
    var pageIndex = 0
    private var loading: Boolean = false
    var startIndex = 0
        private set

    /**
     * Counts pages actually received: +1 after a non-empty FETCH or MORE, reset to 1 after a
     * non-empty REFRESH, −1 after a non-empty PRE, so a failed load leaves it unchanged.
     */
    private var mTempPageIndex = 0

    /**
     * Set when FETCH, MORE or PRE returns nothing; canLoadMoreOrPre then refuses further paging
     * until a non-empty result or a refresh clears it.
     */
    private var mDataEndFlag = false

    override val dataList = mutableListOf<T>()

    /**
     * 加载数据
     */
    open fun loadData(loadType: LoadType): Coroutine<List<T>> {
        //如果加载之前的数据，并且index是1则加载的就是最新的数据
        if (loadType == LoadType.PRE && mTempPageIndex == 1) {
            // Example: after one FETCH the counter is 1; onLoadPre sets pageIndex to 1, this
            // branch moves both to -1, and a non-empty result leaves the counter at -2.
            pageIndex = -1
            mTempPageIndex = -1
        }
        return execute {
            loadList()
        }.onStart {
            // The lock is taken on the coroutine scope receiver
            synchronized(this) {
                setLoading(true)
            }
            onLoadStart(loadType)
        }.onSuccess { list ->
            onLoadSuccess(list, loadType)
        }.onError { e ->
            onLoadDataFail(e, loadType)
        }.onFinally {
            synchronized(this) {
                setLoading(false)
            }
        }
    }

    abstract override suspend fun loadList(): List<T>


    override fun onClickRefresh() {
        onFetchData()
    }

    override fun onFetchData() {
        startIndex = 0
        pageIndex = 0
        mTempPageIndex = 0
        loadData(LoadType.FETCH)

    }

    fun onLoadStart(loadType: LoadType) {
        Timber.d("onLoadStart:" + this.hashCode() + " loadType " + loadType + " mPagetIndex " + pageIndex + " mStartIndex " + startIndex)
        mPageState.value = PageState(
            when (loadType) {
                // Refresh keeps the page in NORMAL state, while fetch, more and pre show LOADING.
                LoadType.REFRESH -> PageStateType.NORMAL
                else -> PageStateType.LOADING
            },
        ).loadType(loadType)
    }

    open fun onLoadSuccess(items: List<T>?, loadType: LoadType) {
        Timber.d(
            "onLoadSuccess:@%s loadType %s datasize %s",
            this.hashCode(),
            loadType,
            items!!.size,
        )
        // Items were already dereferenced with !! for the log, so the handlers below receive a
        // non-null list.
        val isEmpty = isEmptyList(items)
        when (loadType) {
            LoadType.FETCH -> handleLoadTypeFetch(items, isEmpty)

            LoadType.REFRESH -> handleLoadTypeRefresh(items, isEmpty)
            //加载更多
            LoadType.MORE -> handleLoadTypeMore(items, isEmpty)
            LoadType.PRE -> handleLoadTypePre(items, isEmpty)
        }
    }

    open fun handleLoadTypeFetch(items: List<T>, emptyList: Boolean) {
        if (emptyList) {
            dataList.clear()
            sendData()
            // An empty first fetch marks the end, so paging stays off until a later load succeeds.
            setEndStatus(true)
            mPageState.value = PageState(PageStateType.EMPTY).loadType(LoadType.FETCH)
        } else {
            setEndStatus(false)
            dataList.clear()
            insertData(items)
            sendData()
            mTempPageIndex++
            mPageState.value = PageState(PageStateType.NORMAL).loadType(LoadType.FETCH)
        }
    }

    open fun handleLoadTypeRefresh(items: List<T>, emptyList: Boolean) {
        if (emptyList) {
            dataList.clear()
            sendData()
            // Unlike the other empty cases, an empty refresh does not mark the end.
            setEndStatus(false)
            mPageState.value = PageState(PageStateType.EMPTY).loadType(LoadType.REFRESH)
        } else {
            dataList.clear()
            insertData(items)
            setEndStatus(false)
            sendData()
            mTempPageIndex = 1
            mPageState.value = PageState(PageStateType.NORMAL).loadType(LoadType.REFRESH)

        }
    }

    open fun handleLoadTypeMore(items: List<T>, emptyList: Boolean) {
        if (emptyList) {
            // An empty page leaves the current list untouched and does not republish it.
            setEndStatus(true)
            mPageState.value = PageState(PageStateType.EMPTY).loadType(LoadType.MORE)
        } else {
            setEndStatus(false)
            insertData(items)
            mTempPageIndex++
            sendData()
            mPageState.value = PageState(PageStateType.NORMAL).loadType(LoadType.MORE)

        }
    }

    open fun handleLoadTypePre(items: List<T>, emptyList: Boolean) {
        if (emptyList) {
            setEndStatus(true)
            mPageState.value = PageState(PageStateType.EMPTY).loadType(LoadType.PRE)
        } else {
            setEndStatus(false)
            // Previous pages are prepended, so existing items shift down by the size of the new
            // page.
            insertData(items, true)
            mTempPageIndex--
            mPageState.value = PageState(PageStateType.NORMAL).loadType(LoadType.PRE)
            sendData()
        }
    }

    private fun setEndStatus(end: Boolean) {
        mDataEndFlag = end
    }

    open fun insertData(
        items: List<T>,
        insertHeaderPosition: Boolean = false
    ) {
        if (insertHeaderPosition) {
            dataList.addAll(0, items)
        } else {
            dataList.addAll(items)
        }
    }


    open fun onLoadDataFail(e: Throwable?, loadType: LoadType) {
        Timber.w(e, "onLoadFail:@%s loadType %s fail", hashCode(), loadType)
        // The list, counters and end flag are left as they were, so the same request can be
        // retried.
        mPageState.value = PageState(PageStateType.ERROR, throwable = e).loadType(loadType)
    }

    override fun onLoadMore() {
        pageIndex = mTempPageIndex
        // Offset for the next page equals the items already held, e.g. 20 after one page of 20.
        startIndex = dataList.size
        loadData(LoadType.MORE)
    }

    override fun onLoadPre() {
        pageIndex = mTempPageIndex
        startIndex = dataList.size
        loadData(LoadType.PRE)
    }

    open fun onRefresh() {

        startIndex = 0
        pageIndex = 0
        // mTempPageIndex is not reset here; a non-empty refresh result sets it to 1.
        loadData(LoadType.REFRESH)

    }

    fun sendData() {
        // Publishes the same mutable list instance each time rather than a copy.
        liveDataList.value = dataList
    }

    fun onCurrentListChanged(previousList: List<T>, currentList: List<T>) {

    }

    private fun isEmptyList(items: List<T>?): Boolean {
        return items == null || items.size == 0
    }

    open fun setLoading(isLoading: Boolean) {
        this.loading = isLoading
    }

    override fun isLoading(): Boolean {
        return loading
    }

    override fun canLoadMoreOrPre(): Boolean {
        synchronized(this) {
            // Paging is allowed only when the end has not been reached and no load is in flight.
            return !mDataEndFlag && !isLoading()
        }
    }

    val liveDataList: MutableLiveData<List<T>> = MutableLiveData()
    val mRefresh: MutableLiveData<Boolean> = MutableLiveData(false)

}
