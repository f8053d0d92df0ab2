// Default header and footer for the SmartRefreshLayout stand-in: not the library; the served 2.x kernel
// ships none, and the app sets none. Each is a line of text that follows the kernel's state.
package com.scwang.smartrefresh.layout

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.scwang.smart.refresh.layout.api.RefreshComponent
import com.scwang.smart.refresh.layout.api.RefreshFooter
import com.scwang.smart.refresh.layout.api.RefreshHeader
import com.scwang.smart.refresh.layout.api.RefreshKernel
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.scwang.smart.refresh.layout.constant.SpinnerStyle

internal abstract class PlainRefreshText(context: Context, idle: String) : TextView(context), RefreshComponent {
    init {
        gravity = Gravity.CENTER
        textSize = 13f
        text = idle
    }

    override fun getView(): View = this
    override fun getSpinnerStyle(): SpinnerStyle = SpinnerStyle.Translate
    /**
     * The layout's primary colours are ignored here, so the text keeps TextView's default colours;
     * the library's own headers and footers tint themselves with them.
     */
    override fun setPrimaryColors(vararg colors: Int) {}
    override fun onInitialized(kernel: RefreshKernel, height: Int, maxDragHeight: Int) {}
    override fun onMoving(isDragging: Boolean, percent: Float, offset: Int, height: Int, maxDragHeight: Int) {}
    override fun onReleased(refreshLayout: RefreshLayout, height: Int, maxDragHeight: Int) {}
    override fun onStartAnimator(refreshLayout: RefreshLayout, height: Int, maxDragHeight: Int) {}
    override fun onHorizontalDrag(percentX: Float, offsetX: Int, offsetMax: Int) {}
    override fun isSupportHorizontalDrag(): Boolean = false
}

internal class PlainRefreshHeader(context: Context) : PlainRefreshText(context, "下拉刷新"), RefreshHeader {
    /**
     * Returning 0 asks the kernel for no wait before it closes, so the result text may barely
     * show; the library's classic header returns a finish delay instead.
     */
    override fun onFinish(refreshLayout: RefreshLayout, success: Boolean): Int {
        text = if (success) "刷新完成" else "刷新失败"
        return 0
    }

    override fun onStateChanged(refreshLayout: RefreshLayout, oldState: RefreshState, newState: RefreshState) {
        when (newState) {
            RefreshState.None, RefreshState.PullDownToRefresh -> text = "下拉刷新"
            RefreshState.ReleaseToRefresh -> text = "释放立即刷新"
            RefreshState.Refreshing, RefreshState.RefreshReleased -> text = "正在刷新…"
            else -> {}
        }
    }
}

internal class PlainRefreshFooter(context: Context) : PlainRefreshText(context, "上拉加载更多"), RefreshFooter {
    private var noMoreData = false

    override fun setNoMoreData(noMoreData: Boolean): Boolean {
        this.noMoreData = noMoreData
        text = if (noMoreData) "没有更多数据了" else "上拉加载更多"
        return true
    }

    override fun onFinish(refreshLayout: RefreshLayout, success: Boolean): Int {
        if (!noMoreData) text = if (success) "加载完成" else "加载失败"
        return 0
    }

    override fun onStateChanged(refreshLayout: RefreshLayout, oldState: RefreshState, newState: RefreshState) {
        if (noMoreData) return
        when (newState) {
            RefreshState.None, RefreshState.PullUpToLoad -> text = "上拉加载更多"
            RefreshState.ReleaseToLoad -> text = "释放立即加载"
            RefreshState.Loading, RefreshState.LoadReleased -> text = "正在加载…"
            else -> {}
        }
    }
}
