/*
 * Shows a paged, pull-to-refresh list of money records, fetched from one of two API calls chosen
 * by the "type" argument. initView builds the row adapter, attaches it to the RecyclerView and
 * loads the first page. A refresh sets page back to 1 and reloads, while a load-more fetches the
 * next page. Both fetch methods share page and the adapter: page 1 replaces the list, later pages
 * append to it, and page only advances when a non-empty page comes back.
 */
package com.quaranix.giggling.page.my

import android.graphics.Color
import android.view.View

import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.quaranix.giggling.R
import com.quaranix.giggling.base.BaseRefLoadFragment
import com.quaranix.giggling.entity.UserInMoneyEntity
import com.quaranix.giggling.net.RetrofitClient
import com.quaranix.giggling.net.RxScheduler
import com.quaranix.giggling.view.ErrorUtils
import com.quaranix.giggling.view.ScaleTextView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout

class WithdrawalsRecordFragment() : BaseRefLoadFragment() {
    // The values live in the arguments, so a page the fragment manager recreates keeps them.
    constructor(type: String) : this() {
        arguments = bundleOf("type" to type)
    }
    /**
     * Read on every access. requireArguments throws if the fragment was built with the no-argument
     * constructor and given no arguments, and !! throws if the bundle has no "type" entry.
     */
    val type: String get() = requireArguments().getString("type")!!
    override fun getContentView(): Int = R.layout.fragment_withdrawals_record

    override fun initView() {
        super.initView()
        setRefresh(requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout))
        adapter =
            object : BaseQuickAdapter<UserInMoneyEntity.Data, BaseViewHolder>(
                R.layout.item_withdrawals_record
            ) {
                // Each bind first hides all five views and then shows only tttt2 again, so a
                // recycled row ends in the same visibility state whatever it showed before. The
                // des, create_time and money fields then fill the name, order-number and price
                // views.
                override fun convert(holder: BaseViewHolder, item: UserInMoneyEntity.Data) {
                    holder.itemView.findViewById<ScaleTextView>(R.id.tttt1).visibility = View.GONE
                    holder.itemView.findViewById<ScaleTextView>(R.id.tttt2).visibility = View.GONE
                    holder.itemView.findViewById<ScaleTextView>(R.id.tttt3).visibility = View.GONE
                    holder.itemView.findViewById<ScaleTextView>(R.id.money).visibility = View.GONE
                    holder.itemView.findViewById<ScaleTextView>(R.id.item_order_number).visibility = View.GONE

                    holder.itemView.findViewById<ScaleTextView>(R.id.tttt2).visibility = View.VISIBLE
                    holder.itemView.findViewById<ScaleTextView>(R.id.item_price).setTextColor(Color.RED)
                    holder.setText(R.id.item_time_name, item.des)
                        .setText(R.id.item_order_number, item.create_time)
                        .setText(R.id.item_price, item.money)
                }
            }
        // The adapter is attached before initData because the fetch callbacks write into it.
        requireView().findViewById<RecyclerView>(R.id.recycler).adapter = adapter
        initData()
    }

    /**
     * For example, page 1 returns 10 rows: setList replaces the list and page becomes 2. A later
     * load-more returns 0 rows: addData adds nothing, no-more-data is signalled and page stays at
     * 2. On error the failure goes to ErrorUtils and loading is hidden. On completion loading is
     * hidden too.
     */
    fun getData() {
        compositeDisposable.add(
            RetrofitClient.getInstance().api.user_in_money(
                "asdaklsdfd",
                "1",
                page
            ).compose(RxScheduler.Obs_io_main()).subscribe({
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
                ErrorUtils.chuliError(it, requireContext())
                hideLoading()
            }, {
                hideLoading()
            })
        )
    }

    /**
     * Follows the same paging and error flow as getData, but calls company_change_money without
     * the "1" argument. Its rows fill the same adapter, so they have the same shape.
     */
    fun getGsData() {
        compositeDisposable.add(
            RetrofitClient.getInstance().api.company_change_money(
                "asdaklsdfd",
                page
            ).compose(RxScheduler.Obs_io_main()).subscribe({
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
                ErrorUtils.chuliError(it, requireContext())
                hideLoading()
            }, {
                hideLoading()
            })
        )
    }

    lateinit var adapter: BaseQuickAdapter<UserInMoneyEntity.Data, BaseViewHolder>
    /**
     * Setting page to 1 makes the next result replace the list instead of appending.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        page = 1
        initData()
    }

    /**
     * A type other than "0" or "1" fetches nothing, so the list stays empty.
     */
    private fun initData() {
        if (type == "0") {
            getData()
        } else if (type == "1"){
            getGsData()
        }
    }
    /**
     * No increment here, because page was already advanced by the last non-empty result.
     */
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        initData()
    }

}
