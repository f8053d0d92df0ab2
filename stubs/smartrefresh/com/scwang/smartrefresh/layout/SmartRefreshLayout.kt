// Stand-in for SmartRefreshLayout 1.x's layout: not the library; written from this app's calls.
// It is the served 2.x kernel's layout (io.github.scwang90:refresh-layout-kernel) under the 1.x name: the
// 1.x listeners the app implements are bridged onto the 2.x ones, and since the app sets no header or
// footer, plain text ones are installed as the defaults.
package com.scwang.smartrefresh.layout

import android.content.Context
import android.util.AttributeSet
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.scwang.smart.refresh.layout.SmartRefreshLayout as KernelLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout as KernelRefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener as KernelLoadMore
import com.scwang.smart.refresh.layout.listener.OnRefreshListener as KernelRefresh
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener as KernelRefreshLoadMore

open class SmartRefreshLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    KernelLayout(context, attrs), RefreshLayout {

    fun setOnRefreshListener(listener: OnRefreshListener?): RefreshLayout {
        super.setOnRefreshListener(listener?.let { l -> KernelRefresh { l.onRefresh(this) } })
        return this
    }

    fun setOnLoadMoreListener(listener: OnLoadMoreListener?): RefreshLayout {
        super.setOnLoadMoreListener(listener?.let { l -> KernelLoadMore { l.onLoadMore(this) } })
        return this
    }

    fun setOnRefreshLoadMoreListener(listener: OnRefreshLoadMoreListener?): RefreshLayout {
        super.setOnRefreshLoadMoreListener(listener?.let { l ->
            object : KernelRefreshLoadMore {
                override fun onRefresh(refreshLayout: KernelRefreshLayout) = l.onRefresh(this@SmartRefreshLayout)
                override fun onLoadMore(refreshLayout: KernelRefreshLayout) = l.onLoadMore(this@SmartRefreshLayout)
            }
        })
        return this
    }

    companion object {
        init {
            KernelLayout.setDefaultRefreshHeaderCreator { context, _ -> PlainRefreshHeader(context) }
            KernelLayout.setDefaultRefreshFooterCreator { context, _ -> PlainRefreshFooter(context) }
        }
    }
}
