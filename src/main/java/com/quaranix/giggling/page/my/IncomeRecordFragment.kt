/*
 * Pages through income records from the user_in_money API inside the refresh and load-more layout
 * handled by BaseRefLoadFragment. The page counter comes from the base class: a refresh resets it
 * to 1 and replaces the list, while load-more keeps it and appends. Each non-empty response moves
 * page forward by one, and an empty one tells the layout there is no more data.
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
import com.scwang.smartrefresh.layout.api.RefreshLayout

class IncomeRecordFragment() : BaseRefLoadFragment() {
    // The values live in the arguments, so a page the fragment manager recreates keeps them.
    constructor(type: String) : this() {
        arguments = bundleOf("type" to type)
    }
    /**
     * Throws if the fragment was built with the no-arg constructor and no type argument was
     * supplied.
     */
    val type: String get() = requireArguments().getString("type")!!

    lateinit var adapter: BaseQuickAdapter<UserInMoneyEntity.Data, BaseViewHolder>

    override fun getContentView(): Int {
        return R.layout.fragment_income_record
    }

    override fun initView() {
        super.initView()

        // Hands the page's refresh layout to the base class before the first fetch.
        setRefresh(requireView().findViewById(R.id.smartRefreshLayout))
        adapter = object : BaseQuickAdapter<UserInMoneyEntity.Data, BaseViewHolder>(R.layout.item_withdrawals_record) {
            override fun convert(
                holder: BaseViewHolder,
                item: UserInMoneyEntity.Data
            ) {
                // The withdrawal record row layout is reused here, so fields that income rows do
                // not fill are hidden and the amount is tinted blue.
                holder.getView<ScaleTextView>(R.id.tttt1).visibility = View.GONE
                holder.getView<ScaleTextView>(R.id.tttt3).visibility = View.GONE
                holder.getView<ScaleTextView>(R.id.money).visibility = View.GONE

                holder.getView<ScaleTextView>(R.id.item_order_number).visibility = View.GONE
                holder.getView<ScaleTextView>(R.id.item_price).setTextColor(Color.BLUE)
                holder.setText(R.id.item_order_status, item.des)
                    .setText(R.id.item_order_date, item.create_time)
                    .setText(R.id.item_price, item.money)
            }
        }

        requireView().findViewById<RecyclerView>(R.id.recycler).adapter = adapter

        getData()

    }

    fun getData() {

        compositeDisposable.add(RetrofitClient.getInstance().api.user_in_money("asdaklsdfd", "2", page).compose(RxScheduler.Obs_io_main()).subscribe(
            {
                // Example: page 1 returns 10 rows, so the list is replaced and page becomes 2, and
                // the next load-more appends the page 2 rows.
                if (page == 1) {
                    adapter.setList(it.data.data)
                } else {
                    adapter.addData(it.data.data)
                }
                if (it.data.data.size > 0) {
                    page++
                } else {
                    // An empty page leaves the counter unchanged and stops further load-more
                    // requests.
                    smartRefreshLayout.finishLoadMoreWithNoMoreData()
                }
            },
            {
                ErrorUtils.chuliError(it, requireContext())
                hideLoading()
            }) {
            hideLoading()
        })
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        // Resetting first sends getData down the replace branch instead of appending.
        page = 1
        getData()

    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        getData()
    }
}
