/*
 * Base fragment for order lists that ties a SmartRefreshLayout's refresh and load-more gestures to
 * a set of order actions: cancel, delete, confirm receipt, cancel sale, comment and ship. Each
 * action shows loading, sends one request through the shared API client and, on a response, calls
 * the subclass's getData to reload. Subclasses call setRefresh once their layout exists, and
 * implement getData plus the refresh and load-more callbacks.
 */
package com.quaranix.giggling.base

import com.quaranix.giggling.net.RetrofitClient
import com.quaranix.giggling.net.RxScheduler
import com.quaranix.giggling.view.ErrorUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

import unnamed.BaseFragment

abstract class BaseOrderFragment : BaseFragment(), OnRefreshLoadMoreListener {
    /**
     * Page counter kept for subclasses; nothing in this class reads or changes it.
     */
    var page = 1
    lateinit var smartRefreshLayout: SmartRefreshLayout
    /**
     * Stores the layout and registers this fragment as its listener; until this runs, hideLoading
     * cannot stop the layout's indicators.
     */
    fun setRefresh(smartRefreshLayout: SmartRefreshLayout) {
        this.smartRefreshLayout = smartRefreshLayout
        this.smartRefreshLayout.setOnRefreshLoadMoreListener(this)
    }

    override fun hideLoading() {
        super.hideLoading()
        // The check keeps hideLoading usable in fragments that never called setRefresh, since
        // reading the unset lateinit property would throw.
        if (::smartRefreshLayout.isInitialized) {//当对象被初始化了
            smartRefreshLayout.finishRefresh()
            smartRefreshLayout.finishLoadMore()
        }
    }

    /**
     * The five actions below share this shape: the subscription is added to compositeDisposable,
     * which must be non-null here. A response triggers getData, an error goes to ErrorUtils and
     * then hideLoading, and completion calls hideLoading.
     */
    fun cancel_order(id: String) {
        showLoading()
        compositeDisposable!!.add(RetrofitClient.getInstance().api
                .cancel_order("asdaklsdfd", id)
                .compose(RxScheduler.Obs_io_main())
                .subscribe({ response ->
                    getData()
                }, { throwable ->
                    ErrorUtils.chuliError(throwable!!, requireContext())
                    hideLoading()
                },
                { hideLoading() }))
    }

    fun delete_order(id: String) {
        showLoading()
        compositeDisposable!!.add(RetrofitClient.getInstance().api
                .delete_order("asdaklsdfd", id)
                .compose(RxScheduler.Obs_io_main())
                .subscribe({ response ->
                    getData()
                }, { throwable ->
                    ErrorUtils.chuliError(throwable!!, requireContext())
                    hideLoading()
                },
                { hideLoading() }))
    }

    fun receiving(id: String) {
        showLoading()
        compositeDisposable!!.add(RetrofitClient.getInstance().api
                .receiving("asdaklsdfd", id)
                .compose(RxScheduler.Obs_io_main())
                .subscribe({ response ->
                    getData()
                }, { throwable ->
                    ErrorUtils.chuliError(throwable!!, requireContext())
                    hideLoading()
                },
                { hideLoading() }))
    }

    fun cancle_sales(id: String) {
        showLoading()
        compositeDisposable!!.add(RetrofitClient.getInstance().api
                .cancle_sales("asdaklsdfd", id)
                .compose(RxScheduler.Obs_io_main())
                .subscribe({ response ->
                    getData()
                }, { throwable ->
                    ErrorUtils.chuliError(throwable!!, requireContext())
                    hideLoading()
                },
                { hideLoading() }))
    }

    fun order_comment(content: String, id: String) {
        showLoading()
        compositeDisposable!!.add(RetrofitClient.getInstance().api
                .order_comment("asdaklsdfd", content, id)
                .compose(RxScheduler.Obs_io_main())
                .subscribe({ response ->
                    getData()
                }, { throwable ->
                    ErrorUtils.chuliError(throwable!!, requireContext())
                    hideLoading()
                },
                { hideLoading() }))
    }

    /**
     * Sends the order id, logistics name and logistics number, in that order.
     */
    fun deliver_goods(id: String, logisticsName: String, logisticsNum: String) {
        showLoading()
        compositeDisposable!!.add(RetrofitClient.getInstance().api
                .deliver_goods("asdaklsdfd", id, logisticsName, logisticsNum)
                .compose(RxScheduler.Obs_io_main())
                .subscribe({ response ->
                    getData()
                }, { throwable ->
                    ErrorUtils.chuliError(throwable!!, requireContext())
                    hideLoading()
                },
                { hideLoading() }))
    }

    /**
     * Called after every successful action to reload the displayed orders.
     */
    abstract fun getData()
}
