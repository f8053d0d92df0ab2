/*
 * Shows a paged list of records fetched from sub_com_log, with pull-to-refresh and load-more on a
 * SmartRefreshLayout. The inherited `page` counter sets the page requested. It also decides
 * whether a reply replaces the adapter's list or extends it. onRefresh resets the counter to 1,
 * while onLoadMore reuses its current value. The first load starts from autoRefresh at the end of
 * initView.
 */
package com.quaranix.giggling.page.my

import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.quaranix.giggling.R
import com.quaranix.giggling.base.BaseRefLoadActivity
import com.quaranix.giggling.entity.SubComLogEntity
import com.quaranix.giggling.net.RetrofitClient
import com.quaranix.giggling.net.RxScheduler
import com.quaranix.giggling.utils.EmptyViewUtils
import com.quaranix.giggling.view.ErrorUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout

class SubComLogActivity : BaseRefLoadActivity() {
    lateinit var adapter: BaseQuickAdapter<SubComLogEntity.Data, BaseViewHolder>
    override fun getContentView(): Int = R.layout.activity_sub_com_log

    override fun initView() {
        setRefresh(findViewById<SmartRefreshLayout>(R.id.SmartRefreshLayout))
        adapter =
            object : BaseQuickAdapter<SubComLogEntity.Data, BaseViewHolder>(R.layout.item_sbn_com_log) {
                override fun convert(holder: BaseViewHolder, item: SubComLogEntity.Data) {
                    // Each row shows the order number after a label prefix, then the description,
                    // the creation time and the amount.
                    holder.setText(R.id.order_num, "订单号:${item.order_num}")
                        .setText(R.id.content, item.des)
                        .setText(R.id.time_tv, item.create_time)
                        .setText(R.id.price_tv, item.money)
                }
            }
        // The empty view appears when a reply replaces the list with no items.
        adapter.setEmptyView(EmptyViewUtils.getEmptyView(this))
        findViewById<RecyclerView>(R.id.recycler).adapter = adapter
        findViewById<SmartRefreshLayout>(R.id.SmartRefreshLayout).autoRefresh()
    }

    fun sub_com_log() {
        compositeDisposable.add(
            RetrofitClient.getInstance().api.sub_com_log("asdaklsdfd", page)
                .compose(RxScheduler.Obs_io_main())
                .subscribe({
                    // Trace: page 1 returns 10 items, so setList replaces the list and page
                    // becomes 2. Page 2 returns 0 items, so nothing is appended, page stays 2 and
                    // the footer switches to no more data.
                    if (page == 1) {
                        adapter.setList(it.data.data)
                    } else {
                        adapter.addData(it.data.data)
                    }
                    if (it.data.data.size > 0) {
                        page++
                    } else {
                        smartRefreshLayout.finishLoadMoreWithNoMoreData()
                    }
                }, {
                    ErrorUtils.chuliError(it, this)
                    hideLoading()
                }, {
                    hideLoading()
                })
        )
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        page = 1
        sub_com_log()
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        sub_com_log()

    }


}
