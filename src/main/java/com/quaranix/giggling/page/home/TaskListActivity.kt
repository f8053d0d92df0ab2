/*
 * Shows a paged list of tasks, lets the user accept one from a popup, and removes that task's row
 * once the server replies. initView builds the row adapter and starts the first refresh. Refresh
 * and load-more both call task_list, which shares the page counter inherited from the base
 * activity. A tap on a row opens TaskPopup, whose confirmation sends the task id to receive_task.
 * Both requests are added to compositeDisposable and report errors through ErrorUtils.
 */
package com.quaranix.giggling.page.home

import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.quaranix.giggling.R
import com.quaranix.giggling.base.BaseRefLoadActivity
import com.quaranix.giggling.dialog.TaskPopup
import com.quaranix.giggling.entity.TaskListEntity
import com.quaranix.giggling.listener.YesOnClickListenerNew
import com.quaranix.giggling.net.RetrofitClient
import com.quaranix.giggling.net.RxScheduler
import com.quaranix.giggling.utils.EmptyViewUtils
import com.quaranix.giggling.utils.ImageUtils
import com.quaranix.giggling.utils.ToastUtil
import com.quaranix.giggling.utils.ext.click
import com.quaranix.giggling.view.ErrorUtils
import com.lxj.xpopup.XPopup
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout

import de.hdodenhof.circleimageview.CircleImageView

import kotlinx.android.synthetic.main.activity_task_list.*

class TaskListActivity : BaseRefLoadActivity() {


    // Read from the intent extra "user_id" in initView and sent with every task_list request.
    var user_id = ""
    // Assigned in initView before autoRefresh runs, so the response handlers in task_list and
    // receive_task always find it set.
    lateinit var adapter: BaseQuickAdapter<TaskListEntity.Data, BaseViewHolder>
    override fun initView() {
        setRefresh(findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout))
        user_id = intent.getStringExtra("user_id").toString()
        adapter = object : BaseQuickAdapter<TaskListEntity.Data, BaseViewHolder>(R.layout.item_task_list) {
            override fun convert(holder: BaseViewHolder, item: TaskListEntity.Data) {
                ImageUtils.loadClircleImage(
                    this@TaskListActivity,
                    item.user_headerimg,
                    holder.itemView.findViewById<CircleImageView>(R.id.img_head)
                )
                // The amount gets a yuan sign prefix and the time a "publish time" label, both
                // joined as plain text.
                holder.setText(R.id.tv_title, item.contacts_name)
                    .setText(R.id.tv_content, item.content)
                    .setText(R.id.tv_money, "￥ " + item.commission_money)
                    .setText(R.id.tv_time, "发布时间:" + item.create_time)
                // Status "1" shows as accepted, "2" as not accepted and "4" as completed; any
                // other value leaves the label's text unchanged.
                when (item.status) {
                    "1" -> holder.itemView.findViewById<TextView>(R.id.tv_style).setText("已接单")
                    "2" -> holder.itemView.findViewById<TextView>(R.id.tv_style).setText("未接单")
                    "4" -> holder.itemView.findViewById<TextView>(R.id.tv_style).setText("已完成")
                }

                // Each bind sets a fresh click handler, so the popup always receives the item now
                // bound to this holder.
                holder.itemView.click {
                    val mTaskPopup = TaskPopup(this@TaskListActivity, item, object : YesOnClickListenerNew {
                        override fun onYesClick(materialId: String?) {
                            // This row's task is removed once the server accepts, wherever the row
                            // is by then. The popup must pass a non-null id, or the !! throws.
                            receive_task(materialId!!, item)
                        }

                    })
                    XPopup.Builder(this@TaskListActivity).asCustom(mTaskPopup).show()

                }
            }

        }
        adapter.setEmptyView(EmptyViewUtils.getEmptyView(this))
        recycler.adapter = adapter
        // Runs last so that the adapter and empty view are in place before the first page arrives.
        smartRefreshLayout.autoRefresh()
    }


    // Page 1 replaces the whole list, while any later page is appended to it.
    fun task_list() {
        compositeDisposable.add(
            RetrofitClient.instance.api
                .task_list("asdaklsdfd", user_id, page)
                .compose(RxScheduler.Obs_io_main())
                .subscribe(
                    { response ->
                        if (page == 1) {
                            adapter.setList(response.data.data)
                        } else {
                            adapter.addData(response.data.data)
                        }
                        // Example: a refresh sets page to 1 and gets 10 items, which replace the
                        // list, and page becomes 2. The next load-more asks for page 2 and appends
                        // its items. Once a page comes back empty, page stays where it is and
                        // load-more is closed with no more data.
                        if (response.data.data.size > 0) {
                            page++
                        } else {
                            smartRefreshLayout.finishLoadMoreWithNoMoreData()
                        }
                    },
                    { e ->
                        ErrorUtils.chuliError(e, this)
                        // Loading is hidden on both error and completion, since an Observable ends
                        // with only one of the two.
                        hideLoading()
                    },
                    {
                        hideLoading()
                    }
                )
        )
    }

    fun receive_task(
        id: String,
        item: TaskListEntity.Data
    ) {
        compositeDisposable.add(
            RetrofitClient.instance.api
                .receive_task("asdaklsdfd", id)
                .compose(RxScheduler.Obs_io_main())
                .subscribe(
                    { response ->
                        ToastUtil.showToast(this, response.msg)
                        // On success the accepted task's row is removed.
                        adapter.remove(item)
                    },
                    { e ->
                        ErrorUtils.chuliError(e, this)
                        hideLoading()
                    },
                    {
                        hideLoading()
                    }
                )
        )
    }


    // The page is reset before fetching, so task_list replaces the list instead of appending to
    // it.
    override fun onRefresh(refreshLayout: RefreshLayout) {
        page = 1
        task_list()
    }

    // The page is left as it is, so this fetches the page after the last non-empty one.
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        task_list()
    }
    override fun getContentView(): Int {
        return R.layout.activity_task_list
    }
}
