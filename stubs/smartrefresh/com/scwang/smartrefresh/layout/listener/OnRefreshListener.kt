// Stand-in for SmartRefreshLayout 1.x's OnRefreshListener: not the library; written from this app's calls.
package com.scwang.smartrefresh.layout.listener

import com.scwang.smartrefresh.layout.api.RefreshLayout

fun interface OnRefreshListener {
    fun onRefresh(refreshLayout: RefreshLayout)
}
