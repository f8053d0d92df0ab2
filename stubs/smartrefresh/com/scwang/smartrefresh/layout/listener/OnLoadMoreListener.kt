// Stand-in for SmartRefreshLayout 1.x's OnLoadMoreListener: not the library; written from this app's calls.
package com.scwang.smartrefresh.layout.listener

import com.scwang.smartrefresh.layout.api.RefreshLayout

fun interface OnLoadMoreListener {
    fun onLoadMore(refreshLayout: RefreshLayout)
}
