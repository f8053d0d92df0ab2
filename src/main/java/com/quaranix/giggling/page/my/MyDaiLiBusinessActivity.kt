/*
 * Lists the agent's stores page by page, with pull-to-refresh and load-more. Both gestures call
 * agent_store_list, which reads the shared page counter. Refresh first resets the counter to 1, so
 * the reply replaces the list; load-more keeps it, so the reply is appended. A non-empty reply
 * advances page, and an empty one ends further loading. Tapping a row opens that store's
 * salesperson profile.
 */
package com.quaranix.giggling.page.my

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.quaranix.giggling.R
import com.quaranix.giggling.base.BaseRefLoadActivity
import com.quaranix.giggling.entity.AgentStoreListEntity
import com.quaranix.giggling.net.RetrofitClient
import com.quaranix.giggling.net.RxScheduler
import com.quaranix.giggling.utils.ext.click
import com.quaranix.giggling.view.ErrorUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout

import kotlinx.android.synthetic.main.activity_my_dai_li_business.*
import kotlinx.android.synthetic.main.item_agent_store.view.*

import org.jetbrains.anko.startActivity

class MyDaiLiBusinessActivity : BaseRefLoadActivity() {

    lateinit var adapter: BaseQuickAdapter<AgentStoreListEntity.Data, BaseViewHolder>

    override fun initView() {
        setRefresh(findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout))
        adapter = object : BaseQuickAdapter<AgentStoreListEntity.Data, BaseViewHolder>
            (R.layout.item_agent_store) {
            // Each bind sets the row's company name and a click listener that passes sale_user_id
            // on as member_user_id.
            override fun convert(holder: BaseViewHolder, item: AgentStoreListEntity.Data) {
                holder.itemView.cop_name.text = item.company_name
                holder.itemView.click {
                    startActivity<OtherMyActivity>(
                        "member_user_id" to item.sale_user_id
                    )
                }
            }
        }
        recycler.adapter = adapter
        // Starts a refresh as soon as the screen opens, so no separate first fetch is made.
        smartRefreshLayout.autoRefresh()
    }

    private fun agent_store_list() {
        compositeDisposable.add(
            RetrofitClient.getInstance().api.agent_store_list
                ("asdaklsdfd", page)
                .compose(RxScheduler.Obs_io_main())
                .subscribe(
                    {
                        // Example: a refresh that returns 10 rows sets the list to those 10 and
                        // page to 2. A later load-more that returns 0 rows leaves the list
                        // unchanged, keeps page at 2 and offers no more loading.
                        if (page == 1) {
                            adapter.setList(it.data.data)
                        } else {
                            adapter.addData(it.data.data)
                        }
                        if (it.data.data.size > 0) {
                            page += 1
                        } else {
                            smartRefreshLayout.finishLoadMoreWithNoMoreData()
                        }
                    },
                    {
                        ErrorUtils.chuliError(it, this)
                        hideLoading()
                    },
                    {
                        hideLoading()
                    }
                )
        )
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        page = 1
        agent_store_list()
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        agent_store_list()
    }

    override fun getContentView(): Int {
        return R.layout.activity_my_dai_li_business
    }
}
