/*
 * Shows a paged list of tasks from the server: published tasks when type is 0, received tasks for
 * any other type. Rows are drawn by a BaseQuickAdapter. Tapping a row opens a MyTaskPopup whose
 * callbacks lead to a phone call, a confirm dialog or a network action. The shared page counter
 * drives loading: page 1 replaces the rows, a later page appends them, and a non-empty reply
 * advances the counter. Completing, confirming or paying successfully resets page to 1 and
 * reloads. Deleting only removes the row locally. initView must assign adapter before autoRefresh,
 * since every loader writes to it.
 */
package com.quaranix.giggling.page.my

import android.content.Intent
import android.net.Uri
import android.widget.TextView

import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lxj.xpopup.XPopup
import com.quaranix.giggling.R
import com.quaranix.giggling.base.BaseRefLoadFragment
import com.quaranix.giggling.base.BaseResponse
import com.quaranix.giggling.dialog.HintDialog
import com.quaranix.giggling.dialog.MyTaskPopup
import com.quaranix.giggling.dialog.PayOrderPopup
import com.quaranix.giggling.entity.AliDoOrderEntity
import com.quaranix.giggling.entity.TaskListEntity
import com.quaranix.giggling.listener.TaskOnClickListener
import com.quaranix.giggling.net.RetrofitClient
import com.quaranix.giggling.net.RxScheduler
import com.quaranix.giggling.utils.ImageUtils
import com.quaranix.giggling.utils.ToastUtil
import com.quaranix.giggling.utils.ext.click
import com.quaranix.giggling.view.ErrorUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout

import de.hdodenhof.circleimageview.CircleImageView

/**
 * 我的任务
 */
class MyTaskFragment() : BaseRefLoadFragment() {
    // The values live in the arguments, so a page the fragment manager recreates keeps them.
    constructor(type: Int) : this() {
        arguments = bundleOf("type" to type)
    }
    /**
     * Read from the arguments on every access; requireArguments throws if the fragment was made
     * with the no-argument constructor and given no arguments. 0 selects the published-task
     * endpoint and the money field; any other value selects the received-task endpoint and
     * commission_money.
     */
    val type: Int get() = requireArguments().getInt("type")

    /**
     * Assigned only in initView; the list loaders and delete_task touch it, so any of them running
     * before initView would throw UninitializedPropertyAccessException.
     */
    lateinit var adapter: BaseQuickAdapter<TaskListEntity.Data, BaseViewHolder>

    override fun initView() {
        super.initView()
        setRefresh(requireView().findViewById(R.id.smartRefreshLayout))
        // Rows use item_task_list; convert runs on each bind, so every view and the click handler
        // are reset for the item currently in the holder.
        adapter =
            object : BaseQuickAdapter<TaskListEntity.Data, BaseViewHolder>(R.layout.item_task_list) {
                override fun convert(
                    holder: BaseViewHolder,
                    item: TaskListEntity.Data
                ) {
                    // Loads the publisher's header image into the round avatar view.
                    ImageUtils.loadClircleImage(
                        requireContext(),
                        item.user_headerimg,
                        holder.itemView.findViewById<CircleImageView>(R.id.img_head)
                    )
                    holder.setText(R.id.tv_name, item.contacts_name)
                        .setText(R.id.tv_partner, item.content)
                        .setText(R.id.tv_time, "发布时间:" + item.create_time)
                    // For type 0 a row with money "20" shows "￥ 20"; for any other type
                    // commission_money is shown instead.
                    if (type == 0) {
                        holder.itemView.findViewById<TextView>(R.id.tv_price).text =
                            "￥ ${item.money}"
                    } else {
                        holder.itemView.findViewById<TextView>(R.id.tv_price).text =
                            "￥ ${item.commission_money}"
                    }
                    // Only codes 1, 2, 4, 5 and 6 set tv_style. Code 3 and any other value show
                    // no label, not the one a recycled row had.
                    holder.itemView.findViewById<TextView>(R.id.tv_style).text = ""
                    // Status is compared as a string, so "6" shows 待支付, while the number 6 or " 6"
                    // would match nothing and leave the label empty.
                    when (item.status) {
                        "1" -> {
                            holder.itemView.findViewById<TextView>(R.id.tv_style).text = "任务进行中"
                        }
                        "2" -> {
                            holder.itemView.findViewById<TextView>(R.id.tv_style).text = "未接单"
                        }
                        "3" -> {
                        }
                        "4" -> {
                            holder.itemView.findViewById<TextView>(R.id.tv_style).text = "已完成"
                        }
                        "5" -> {
                            holder.itemView.findViewById<TextView>(R.id.tv_style).text = "待确认"
                        }
                        "6" -> {
                            holder.itemView.findViewById<TextView>(R.id.tv_style).text = "待支付"
                        }
                    }
                    // The click handler is replaced on each bind, so the popup and every callback
                    // below act on the item bound at that moment.
                    holder.itemView.click {
                        val taskListener = object : TaskOnClickListener {
                            override fun call(phone: String) {
                                // ACTION_CALL dials at once rather than opening the dialer, so the
                                // intent is started only inside initPrimission's block for
                                // CALL_PHONE.
                                initPrimission(android.Manifest.permission.CALL_PHONE) {
                                    val intent =
                                        Intent(Intent.ACTION_CALL, Uri.parse("tel:${phone}"))
                                    // NEW_TASK lets the call screen start as its own task.
                                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                    startActivity(intent)
                                }
                            }

                            override fun deleteTask(text: String) {
                                val dialog = HintDialog(
                                    object : HintDialog.BtnClickListener {
                                        override fun okBtn(dialog: HintDialog) {
                                            // This row's task is removed from the adapter once the
                                            // server replies, wherever its row is by then.
                                            delete_task(text, item)
                                            dialog.dismiss()
                                        }
                                    }, "温馨提示", "是否删除该任务?", null
                                )
                                // activity!! throws if the fragment has been detached by the time
                                // the popup callback fires.
                                dialog.show(activity!!.supportFragmentManager, "")
                            }

                            // Deleting an order calls the same delete_task endpoint as deleting a
                            // task; only the dialog wording differs.
                            override fun deleteOrder(text: String) {
                                val dialog = HintDialog(
                                    object : HintDialog.BtnClickListener {
                                        override fun okBtn(dialog: HintDialog) {
                                            delete_task(text, item)
                                            dialog.dismiss()
                                        }
                                    }, "温馨提示", "是否删除该订单?", null
                                )
                                dialog.show(activity!!.supportFragmentManager, "")
                            }

                            // okOrder goes through complete_task, while okOrderF below goes
                            // through publisher_sure; both use the same confirm text.
                            override fun okOrder(text: String) {
                                val dialog = HintDialog(
                                    object : HintDialog.BtnClickListener {
                                        override fun okBtn(dialog: HintDialog) {
                                            complete_task(text)
                                            dialog.dismiss()
                                        }
                                    }, "温馨提示", "是否确认完成该订单？", null
                                )
                                dialog.show(activity!!.supportFragmentManager, "")
                            }

                            override fun toPay(text: String) {
                                // The price passed on is always item.money, even on the received
                                // list, where the row shows commission_money.
                                app_task_wait_pay(text, item.money)
                            }

                            override fun okOrderF(text: String) {
                                val dialog = HintDialog(
                                    object : HintDialog.BtnClickListener {
                                        override fun okBtn(dialog: HintDialog) {
                                            publisher_sure(text)
                                            dialog.dismiss()
                                        }
                                    }, "温馨提示", "是否确认完成该订单？", null
                                )
                                dialog.show(activity!!.supportFragmentManager, "")
                            }
                        }
                        // The popup gets the item, the list type and the listener; which of these
                        // callbacks it offers is decided there.
                        val taskPopup = MyTaskPopup(
                            requireContext(),
                            item, type, taskListener
                        )
                        XPopup.Builder(requireContext())
                            .asCustom(taskPopup).show()
                    }
                }


            }
        requireView().findViewById<RecyclerView>(R.id.recycler).adapter = adapter
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).autoRefresh()
    }

    /**
     * Fetches order data for the task id and opens PayOrderPopup with it and the price. The result
     * listener maps "9000" to success, which resets page to 1 and reloads the current list. "6001"
     * is a cancel and any other code a failure, per the toast texts. The popup is dismissed in
     * every branch, and the toast shows once.
     */
    fun app_task_wait_pay(id: String, price: String) {
        compositeDisposable.add(
            RetrofitClient.getInstance().getApi()
                .app_task_wait_pay("asdaklsdfd", id)
                .compose(RxScheduler.Obs_io_main<AliDoOrderEntity>())
                .subscribe(
                    { entity ->
                        val payPopup = PayOrderPopup(
                            requireContext(),
                            entity.data.data,
                            price
                        )
                        payPopup.setOnPayResultListener { resultStatus, dialog ->
                            var toast = ""
                            if (resultStatus == "9000") {
                                page = 1
                                if (type == 0) {
                                    my_task_list()
                                } else {
                                    my_receive_task_list()
                                }
                                dialog.dismiss()
                                toast = "支付成功"
                            } else if (resultStatus == "6001") {
                                dialog.dismiss()
                                toast = "您取消了支付"
                            } else {
                                dialog.dismiss()
                                toast = "支付失败"
                            }
                            ToastUtil.showToast(requireContext(), toast)
                        }
                        XPopup.Builder(requireContext())
                            .asCustom(payPopup).show()
                    },
                    { e ->
                        ErrorUtils.chuliError(e, requireContext())
                        // The loading indicator is hidden on error as well as on completion, so it
                        // never stays up after the request ends.
                        hideLoading()
                    },
                    {
                        hideLoading()
                    }

                )
        )
    }

    /**
     * On success only the item's row is removed locally. Page is not reset and the list is not
     * fetched again.
     */
    fun delete_task(id: String, item: TaskListEntity.Data) {
        // The row is removed by item identity once the server replies, so it still works if the
        // list was scrolled or appended to in the meantime. An error leaves the row in place.
        compositeDisposable.add(
            RetrofitClient.getInstance().getApi()
                .delete_task("asdaklsdfd", id)
                .compose(RxScheduler.Obs_io_main<BaseResponse>())
                .subscribe(
                    { entity ->
                        adapter.remove(item)
                    },
                    { e ->
                        ErrorUtils.chuliError(e, requireContext())
                        hideLoading()
                    },
                    {
                        hideLoading()
                    }

                )
        )
    }

    fun complete_task(id: String) {
        compositeDisposable.add(
            RetrofitClient.getInstance().getApi()
                .complete_task("asdaklsdfd", id)
                .compose(RxScheduler.Obs_io_main<BaseResponse>())
                .subscribe(
                    { entity ->
                        page = 1
                        if (type == 0) {
                            my_task_list()
                        } else {
                            my_receive_task_list()
                        }
                    },
                    { e ->
                        ErrorUtils.chuliError(e, requireContext())
                        hideLoading()
                    },
                    {
                        hideLoading()
                    }

                )
        )
    }

    /**
     * Same flow as complete_task, but against the publisher_sure endpoint; success reloads page 1
     * of the current list.
     */
    fun publisher_sure(id: String) {
        compositeDisposable.add(
            RetrofitClient.getInstance().getApi()
                .publisher_sure("asdaklsdfd", id)
                .compose(RxScheduler.Obs_io_main<BaseResponse>())
                .subscribe(
                    { entity ->
                        page = 1
                        if (type == 0) {
                            my_task_list()
                        } else {
                            my_receive_task_list()
                        }
                    },
                    { e ->
                        ErrorUtils.chuliError(e, requireContext())
                        hideLoading()
                    },
                    {
                        hideLoading()
                    }

                )
        )
    }

    /**
     * Loads the published-task page held in page. Example: page 1 returns 10 rows, so the adapter
     * is replaced and page becomes 2. A later load more asks for page 2; if it returns 0 rows,
     * nothing is appended, page stays 2 and the footer is set to no more data.
     */
    fun my_task_list() {
        compositeDisposable.add(
            RetrofitClient.getInstance().getApi()
                .my_task_list("asdaklsdfd", page)
                .compose(RxScheduler.Obs_io_main<TaskListEntity>())
                .subscribe(
                    { entity ->
                        if (page == 1) {
                            // Page 1 replaces the rows, so an empty first page clears the list.
                            adapter.setList(entity.data.data)
                        } else {
                            adapter.addData(entity.data.data)
                        }
                        if (entity.data.data.size > 0) {
                            // page only advances after a non-empty reply, so a failed request is
                            // retried with the same page number next time.
                            page++
                        } else {
                            requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
                                .finishLoadMoreWithNoMoreData()
                        }
                    },
                    { e ->
                        ErrorUtils.chuliError(e, requireContext())
                        hideLoading()
                    },
                    {
                        hideLoading()
                    }

                )
        )
    }

    /**
     * Same paging rules as my_task_list, but against the received-task endpoint; both share one
     * page counter and one adapter.
     */
    fun my_receive_task_list() {
        compositeDisposable.add(
            RetrofitClient.getInstance().getApi()
                .my_receive_task_list("asdaklsdfd", page)
                .compose(RxScheduler.Obs_io_main<TaskListEntity>())
                .subscribe(
                    { entity ->
                        if (page == 1) {
                            adapter.setList(entity.data.data)
                        } else {
                            adapter.addData(entity.data.data)
                        }
                        if (entity.data.data.size > 0) {
                            page++
                        } else {
                            requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
                                .finishLoadMoreWithNoMoreData()
                        }
                    },
                    { e ->
                        ErrorUtils.chuliError(e, requireContext())
                        hideLoading()
                    },
                    {
                        hideLoading()
                    }

                )
        )
    }

    /**
     * Pull-to-refresh restarts at page 1, so the loader replaces the list instead of appending.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        page = 1
        if (type == 0) {
            my_task_list()
        } else {
            my_receive_task_list()
        }
    }

    /**
     * Load more leaves page untouched and requests whatever page the last non-empty reply advanced
     * it to.
     */
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        if (type == 0) {
            my_task_list()
        } else {
            my_receive_task_list()
        }
    }


    /**
     * Layout inflated for the fragment; initView looks up smartRefreshLayout and recycler in it,
     * so both ids must exist there.
     */
    override fun getContentView(): Int {
        return R.layout.fragment_my_task
    }
}
