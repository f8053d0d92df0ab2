package com.quaranix.giggling.base

import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

abstract class BaseRefLoadActivity : BaseActivity(),OnRefreshLoadMoreListener {
    lateinit var smartRefreshLayout: SmartRefreshLayout
    var page = 1

    fun setRefresh(smartRefreshLayout: SmartRefreshLayout) {
        this.smartRefreshLayout = smartRefreshLayout
        this.smartRefreshLayout.setOnRefreshLoadMoreListener(this)
    }

    override fun hideLoading() {
        super.hideLoading()
        // This ends both refresh and load-more. The guard is needed because hideLoading may run
        // before setRefresh binds a layout, and an unset lateinit throws.
        if (::smartRefreshLayout.isInitialized) {//当对象被初始化了
            smartRefreshLayout.finishRefresh()
            smartRefreshLayout.finishLoadMore()
        }
    }
}
