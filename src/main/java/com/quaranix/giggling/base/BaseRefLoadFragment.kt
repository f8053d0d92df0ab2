/*
 * Fragment base where setRefresh stores a SmartRefreshLayout and listens to it, and hideLoading
 * stops its refresh and load-more indicators once it is set.
 */
package com.quaranix.giggling.base

import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

import unnamed.BaseFragment

abstract class BaseRefLoadFragment : BaseFragment(),OnRefreshLoadMoreListener {
    var page = 1
    lateinit var SmartRefreshLayout: SmartRefreshLayout
    /**
     * Read-only alias of the lateinit field, with a renamed JVM getter because the field already
     * generates getSmartRefreshLayout; it throws until setRefresh runs.
     */
    val smartRefreshLayout: SmartRefreshLayout @JvmName("smartRefreshLayout") get() = SmartRefreshLayout
    fun setRefresh(layout: SmartRefreshLayout) {
        SmartRefreshLayout = layout
        SmartRefreshLayout.setOnRefreshLoadMoreListener(this)
    }

    override fun hideLoading() {
        super.hideLoading()
        if (::SmartRefreshLayout.isInitialized) {//当对象被初始化了
            SmartRefreshLayout.finishRefresh()
            SmartRefreshLayout.finishLoadMore()
        }
    }
}
