/*
 * Base activity that attaches a SmartRefreshLayout, listens for its refresh and load-more events
 * and stops both indicators whenever loading ends.
 */
package com.quaranix.giggling.base

import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

abstract class BaseRefLoadActivity : BaseActivity(),OnRefreshLoadMoreListener {
    @get:JvmName("smartRefreshLayout") lateinit var smartRefreshLayout: SmartRefreshLayout
    @JvmField var page = 1
    fun getSmartRefreshLayout() = smartRefreshLayout
    fun getPage() = page
    fun setPage(page: Int) { this.page = page }

    fun setRefresh(smartRefreshLayout: SmartRefreshLayout) {
        this.smartRefreshLayout = smartRefreshLayout
        this.smartRefreshLayout.setOnRefreshLoadMoreListener(this)
    }

    override fun hideLoading() {
        super.hideLoading()
        if (::smartRefreshLayout.isInitialized) {//当对象被初始化了
            smartRefreshLayout.finishRefresh()
            smartRefreshLayout.finishLoadMore()
        }
    }
}
