/*
 * Shows a paged, pull-to-refresh list of after-sale orders whose row layout and buttons depend on
 * who is viewing. initView reads the "type" intent extra into userType, builds the row adapter,
 * attaches it to the recycler and starts a refresh. onRefresh and onLoadMore pick one of three
 * fetchers by userType. Each fetcher requests the shared page number, replaces the list on page 1
 * or appends otherwise, and advances page only when rows came back. cancle_sales sends a cancel
 * request and, on success, reloads from page 1 through my_sales.
 */
package com.quaranix.giggling.page.my

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.quaranix.giggling.R
import com.quaranix.giggling.base.BaseRefLoadActivity
import com.quaranix.giggling.base.BaseResponse
import com.quaranix.giggling.dialog.HintDialog
import com.quaranix.giggling.entity.UserOrderEntity
import com.quaranix.giggling.net.RetrofitClient
import com.quaranix.giggling.net.RxScheduler
import com.quaranix.giggling.utils.ImageUtils
import com.quaranix.giggling.utils.ext.click
import com.quaranix.giggling.view.ErrorUtils
import com.scwang.smartrefresh.layout.api.RefreshLayout

/**
 * Paging state (page, the refresh layout, loading dialog, compositeDisposable) comes from
 * BaseRefLoadActivity; this class only reads and advances page and decides which endpoint fills
 * the list.
 */
class AfterSaleActivity : BaseRefLoadActivity() {

    /**
     * Assigned in initView; every fetcher's success callback calls setList or addData on it, so no
     * fetch may complete before initView has run.
     */
    lateinit var adapter: BaseQuickAdapter<UserOrderEntity.Data, BaseViewHolder>
    /**
     * Set once from the "type" extra. When the extra is absent, toString on the null result gives
     * the text "null", which matches none of "1", "2" or "3": rows then show the user block, and
     * refreshes go to agent_sales.
     */
    lateinit var userType: String

    /**
     * Layout must contain smartRefreshLayout and recycler, which initView looks up by id.
     */
    override fun getContentView(): Int {
        return R.layout.activity_after_sale
    }

    /**
     * Order matters here: the refresh layout is registered and the adapter and userType are set
     * before autoRefresh, because the refresh leads to a fetch whose callbacks use the adapter.
     */
    override fun initView() {
        setRefresh(findViewById(R.id.smartRefreshLayout))
        userType = intent.getStringExtra("type").toString()
        // convert runs for every bind of a recycled row, so each view it touches is set on every
        // pass, including visibility it may have changed for an earlier item.
        adapter = object : BaseQuickAdapter<UserOrderEntity.Data, BaseViewHolder>(R.layout.item_my_order) {
            override fun convert(holder: BaseViewHolder, item: UserOrderEntity.Data) {
                holder.setText(R.id.order_number, item.order_num)
                // Type "1" hides the user block; every other type shows the order's user avatar
                // and name.
                if (userType == "1") {
                    holder.itemView.findViewById<LinearLayout>(R.id.user_parent).visibility = View.GONE
                } else {
                    holder.itemView.findViewById<LinearLayout>(R.id.user_parent).visibility = View.VISIBLE
                    holder.itemView.findViewById<LinearLayout>(R.id.user_parent).click {
                    }

                    ImageUtils.loadClircleImage(this@AfterSaleActivity, item.user_headerimg, holder.itemView.findViewById(R.id.user_img))
                    holder.itemView.findViewById<TextView>(R.id.user_name).text = item.user_name
                }
                holder.itemView.findViewById<TextView>(R.id.consignee).text = item.name + ": " + item.phone
                holder.itemView.findViewById<TextView>(R.id.addr).text = item.address
                // Builds the item count line from goods_info.num, for example num 3 gives "共3件商品";
                // the same num feeds the "数量 x" line below.
                holder.itemView.findViewById<TextView>(R.id.order_num2).text = "共" + item.goods_info.num + "件商品"
                // The total shown is single_price as it stands; nothing here multiplies it by the
                // quantity.
                holder.itemView.findViewById<TextView>(R.id.order_all_price).text = "合计：￥" + item.single_price
                holder.itemView.findViewById<TextView>(R.id.order_store_name).text = item.goods_info.company_name
                holder.itemView.findViewById<TextView>(R.id.order_title).text = item.goods_info.video_title
                holder.itemView.findViewById<TextView>(R.id.kuaidigongs).text = item.logistics_name
                holder.itemView.findViewById<TextView>(R.id.kuaidinumber).text = "单号" + item.logistics_num
                holder.itemView.findViewById<TextView>(R.id.order_unit_price).text = "￥" + item.goods_info.good_price
                holder.itemView.findViewById<TextView>(R.id.order_num).text = "数量 x" + item.goods_info.num
                holder.itemView.findViewById<TextView>(R.id.order_time).text = item.create_time

                ImageUtils.loadImage(this@AfterSaleActivity, item.goods_info.cover_img, holder.itemView.findViewById(R.id.order_img))

                // All three order_btn buttons start hidden on each bind; only the status branches
                // below, and for status "1" only type "1", turn any of them back on.
                holder.itemView.findViewById<TextView>(R.id.order_btn_left).visibility = View.GONE
                holder.itemView.findViewById<TextView>(R.id.order_btn_right).visibility = View.GONE
                holder.itemView.findViewById<TextView>(R.id.order_btn_delete).visibility = View.GONE

                // An empty logistics name or number hides both the tracking-number line and the
                // unit-price line; otherwise both are shown, as a recycled row may have hidden them.
                if (item.logistics_name == "" || item.logistics_num == "") {
                    holder.itemView.findViewById<TextView>(R.id.kuaidinumber).visibility = View.GONE
                    holder.itemView.findViewById<TextView>(R.id.order_unit_price).visibility = View.GONE
                } else {
                    holder.itemView.findViewById<TextView>(R.id.kuaidinumber).visibility = View.VISIBLE
                    holder.itemView.findViewById<TextView>(R.id.order_unit_price).visibility = View.VISIBLE
                }

                // Status arrives as a string from "1" to "11" and sets the statue label plus the
                // two ordernext buttons. A status outside these values sets nothing here, so the
                // statue text and ordernext buttons keep whatever the recycled row last had.
                when (item.status) {
                    "1" -> {
                        holder.itemView.findViewById<TextView>(R.id.statue).text = "待付款"

                        holder.itemView.findViewById<TextView>(R.id.ordernext_btn_left).visibility = View.GONE
                        holder.itemView.findViewById<TextView>(R.id.ordernext_btn_right).visibility = View.GONE

                        // For an unpaid order only type "1" gets the left and right order_btn
                        // buttons; other types see none, since both were hidden above.
                        if (userType == "1") {
                            holder.itemView.findViewById<TextView>(R.id.order_btn_left).visibility = View.VISIBLE
                            holder.itemView.findViewById<TextView>(R.id.order_btn_right).visibility = View.VISIBLE
                        }

                    }
                    "2" -> {
                        holder.itemView.findViewById<TextView>(R.id.statue).text = "待发货"

                        // Type "1" gets a right button labelled "提醒发货"; any other type gets "发货"
                        // in the same place. The left ordernext button stays hidden for both.
                        if (userType == "1") {
                            holder.itemView.findViewById<TextView>(R.id.ordernext_btn_left).visibility = View.GONE
                            holder.itemView.findViewById<TextView>(R.id.ordernext_btn_right).visibility = View.VISIBLE
                            holder.itemView.findViewById<TextView>(R.id.ordernext_btn_right).text = "提醒发货"
                        } else {
                            holder.itemView.findViewById<TextView>(R.id.ordernext_btn_left).visibility = View.GONE
                            holder.itemView.findViewById<TextView>(R.id.ordernext_btn_right).visibility = View.VISIBLE
                            holder.itemView.findViewById<TextView>(R.id.ordernext_btn_right).text = "发货"
                        }
                    }
                    "3" -> {
                        holder.itemView.findViewById<TextView>(R.id.statue).text = "待收货"

                        // Type "1" sees both "查看物流" and "确认收货"; other types see only the left
                        // "查看物流" button.
                        if (userType == "1") {
                            holder.itemView.findViewById<TextView>(R.id.ordernext_btn_left).visibility = View.VISIBLE
                            holder.itemView.findViewById<TextView>(R.id.ordernext_btn_right).visibility = View.VISIBLE
                            holder.itemView.findViewById<TextView>(R.id.ordernext_btn_left).text = "查看物流"
                            holder.itemView.findViewById<TextView>(R.id.ordernext_btn_right).text = "确认收货"
                        } else {
                            holder.itemView.findViewById<TextView>(R.id.ordernext_btn_left).visibility = View.VISIBLE
                            holder.itemView.findViewById<TextView>(R.id.ordernext_btn_right).visibility = View.GONE
                            holder.itemView.findViewById<TextView>(R.id.ordernext_btn_left).text = "查看物流"
                        }
                    }
                    "4" -> {
                        holder.itemView.findViewById<TextView>(R.id.statue).text = "已收货"

                        // Type "1" gets "订单评价" and "申请售后"; other types get only the left "查看评价".
                        // The delete button is shown for all types in this status.
                        if (userType == "1") {
                            holder.itemView.findViewById<TextView>(R.id.ordernext_btn_left).visibility = View.VISIBLE
                            holder.itemView.findViewById<TextView>(R.id.ordernext_btn_right).visibility = View.VISIBLE
                            holder.itemView.findViewById<TextView>(R.id.ordernext_btn_left).text = "订单评价"
                            holder.itemView.findViewById<TextView>(R.id.ordernext_btn_right).text = "申请售后"
                        } else {
                            holder.itemView.findViewById<TextView>(R.id.ordernext_btn_left).visibility = View.VISIBLE
                            holder.itemView.findViewById<TextView>(R.id.ordernext_btn_right).visibility = View.GONE
                            holder.itemView.findViewById<TextView>(R.id.ordernext_btn_left).text = "查看评价"
                        }
                        // The delete button is shown only for statuses "4", "5", "9", "10" and
                        // "11".
                        holder.itemView.findViewById<TextView>(R.id.order_btn_delete).visibility = View.VISIBLE
                    }
                    "5" -> {
                        holder.itemView.findViewById<TextView>(R.id.statue).text = "订单已取消"
                        holder.itemView.findViewById<TextView>(R.id.order_btn_delete).visibility = View.VISIBLE

                        holder.itemView.findViewById<TextView>(R.id.ordernext_btn_left).visibility = View.GONE
                        holder.itemView.findViewById<TextView>(R.id.ordernext_btn_right).visibility = View.GONE
                    }
                    "6" -> {
                        // Status "6" hides both ordernext buttons for every type and shows no
                        // delete button.
                        holder.itemView.findViewById<TextView>(R.id.statue).text = "申请售后"

                        holder.itemView.findViewById<TextView>(R.id.ordernext_btn_left).visibility = View.GONE
                        holder.itemView.findViewById<TextView>(R.id.ordernext_btn_right).visibility = View.GONE
                    }
                    "7" -> {
                        holder.itemView.findViewById<TextView>(R.id.statue).text = "售后申请中"

                        // The labels "查看售后" and "取消售后" are what the click handlers below read, so
                        // changing this text changes which action a tap runs.
                        if (userType == "1") {
                            holder.itemView.findViewById<TextView>(R.id.ordernext_btn_left).visibility = View.VISIBLE
                            holder.itemView.findViewById<TextView>(R.id.ordernext_btn_right).visibility = View.VISIBLE
                            holder.itemView.findViewById<TextView>(R.id.ordernext_btn_left).text = "查看售后"
                            holder.itemView.findViewById<TextView>(R.id.ordernext_btn_right).text = "取消售后"
                        } else {
                            holder.itemView.findViewById<TextView>(R.id.ordernext_btn_left).visibility = View.GONE
                            holder.itemView.findViewById<TextView>(R.id.ordernext_btn_right).visibility = View.GONE
                        }
                    }
                    "8" -> {
                        holder.itemView.findViewById<TextView>(R.id.statue).text = "售后拒绝"

                        // For type "1" the right button reads "联系客服", which the right click
                        // handler matches by that exact text.
                        if (userType == "1") {
                            holder.itemView.findViewById<TextView>(R.id.ordernext_btn_left).visibility = View.VISIBLE
                            holder.itemView.findViewById<TextView>(R.id.ordernext_btn_right).visibility = View.VISIBLE
                            holder.itemView.findViewById<TextView>(R.id.ordernext_btn_left).text = "查看售后"
                            holder.itemView.findViewById<TextView>(R.id.ordernext_btn_right).text = "联系客服"
                        } else {
                            holder.itemView.findViewById<TextView>(R.id.ordernext_btn_left).visibility = View.GONE
                            holder.itemView.findViewById<TextView>(R.id.ordernext_btn_right).visibility = View.GONE
                        }
                    }
                    "9" -> {
                        holder.itemView.findViewById<TextView>(R.id.statue).text = "订单关闭"
                        holder.itemView.findViewById<TextView>(R.id.order_btn_delete).visibility = View.VISIBLE

                        holder.itemView.findViewById<TextView>(R.id.ordernext_btn_left).visibility = View.GONE
                        holder.itemView.findViewById<TextView>(R.id.ordernext_btn_right).visibility = View.GONE
                    }
                    "11" -> {
                        holder.itemView.findViewById<TextView>(R.id.statue).text = "已完成"
                        holder.itemView.findViewById<TextView>(R.id.order_btn_delete).visibility = View.VISIBLE

                        // Status "11" shows the left ordernext button without setting its text, so
                        // it keeps the label from the row's previous bind or the layout default.
                        holder.itemView.findViewById<TextView>(R.id.ordernext_btn_left).visibility = View.VISIBLE
                        holder.itemView.findViewById<TextView>(R.id.ordernext_btn_right).visibility = View.GONE
                    }
                    "10" -> {
                        holder.itemView.findViewById<TextView>(R.id.statue).text = "售后取消"
                        holder.itemView.findViewById<TextView>(R.id.order_btn_delete).visibility = View.VISIBLE

                        // Type "1" gets a single right button labelled "申请售后"; other types see no
                        // ordernext buttons.
                        if (userType == "1") {
                            holder.itemView.findViewById<TextView>(R.id.ordernext_btn_left).visibility = View.GONE
                            holder.itemView.findViewById<TextView>(R.id.ordernext_btn_right).visibility = View.VISIBLE
                            holder.itemView.findViewById<TextView>(R.id.ordernext_btn_right).text = "申请售后"
                        } else {
                            holder.itemView.findViewById<TextView>(R.id.ordernext_btn_left).visibility = View.GONE
                            holder.itemView.findViewById<TextView>(R.id.ordernext_btn_right).visibility = View.GONE
                        }
                    }
                }


                // Runs after the status switch so that type "3" ends with all five buttons hidden
                // whatever the status set; moving it above the when would let the switch show them
                // again.
                if (userType == "3") {
                    holder.itemView.findViewById<TextView>(R.id.order_btn_left).visibility = View.GONE
                    holder.itemView.findViewById<TextView>(R.id.order_btn_right).visibility = View.GONE
                    holder.itemView.findViewById<TextView>(R.id.order_btn_delete).visibility = View.GONE

                    holder.itemView.findViewById<TextView>(R.id.ordernext_btn_left).visibility = View.GONE
                    holder.itemView.findViewById<TextView>(R.id.ordernext_btn_right).visibility = View.GONE
                }

                // The left button's action is chosen by the label the status switch put on it,
                // read at tap time, not by item.status.
                holder.itemView.findViewById<TextView>(R.id.ordernext_btn_left).click {
                    when (holder.itemView.findViewById<TextView>(R.id.ordernext_btn_left).text) {
                        "查看售后" -> {
                        }

                    }
                }

                // The right button's action depends on the text the status switch put on it. Only
                // "取消售后" does anything.
                holder.itemView.findViewById<TextView>(R.id.ordernext_btn_right).click {
                    when (holder.itemView.findViewById<TextView>(R.id.ordernext_btn_right).text) {
                        "联系客服" -> {

                        }
                        "取消售后" -> {
                            // The confirm dialog closes first and then cancels the after-sale
                            // request for the id of the item bound when this listener was set; the
                            // last argument is passed as null.
                            HintDialog(object : HintDialog.BtnClickListener {
                                override fun okBtn(dialog: HintDialog) {
                                    dialog.dismiss()
                                    cancle_sales(item.id)
                                }
                            }, "温馨提示", "是否取消售后申请？", null).show(supportFragmentManager, "")
                        }

                    }
                }

            }
        }
        findViewById<RecyclerView>(R.id.recycler).adapter = adapter
        getSmartRefreshLayout().autoRefresh()
    }


    /**
     * Loads the current page of type "1" orders. With page 1 it replaces the list, otherwise it
     * appends. For example, a first page of 10 rows sets the list and moves page to 2; if page 2
     * then returns 0 rows, nothing is appended, page stays 2 and load-more is marked as having no
     * more data.
     */
    fun my_sales() {
        compositeDisposable.add(
            RetrofitClient.getInstance().api.my_sales("asdaklsdfd", page).compose(RxScheduler.Obs_io_main())
                .subscribe(
                    { it: UserOrderEntity ->
                        if (page == 1) {
                            adapter.setList(it.data.data)
                        } else {
                            adapter.addData(it.data.data)
                        }

                        // An empty first page also lands here: setList has already cleared the
                        // list, and load-more is closed until the next refresh resets page.
                        if (it.data.data.size > 0) {
                            page++
                        } else {
                            getSmartRefreshLayout().finishLoadMoreWithNoMoreData()
                        }
                    },
                    {
                        // On error page is left unchanged, so the next load-more asks for the same
                        // page again.
                        ErrorUtils.chuliError(it, this)
                        hideLoading()
                    },
                    {
                        hideLoading()
                    }
                )
        )
    }

    /**
     * Same page, replace-or-append and no-more-data flow as my_sales, against the endpoint used
     * for type "2".
     */
    fun sales_list_business() {
        compositeDisposable.add(
            RetrofitClient.getInstance().api.sales_list_business("asdaklsdfd", page).compose(RxScheduler.Obs_io_main())
                .subscribe(
                    { it: UserOrderEntity ->
                        if (page == 1) {
                            adapter.setList(it.data.data)
                        } else {
                            adapter.addData(it.data.data)
                        }
                        if (it.data.data.size > 0) {
                            page++
                        } else {
                            getSmartRefreshLayout().finishLoadMoreWithNoMoreData()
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

    /**
     * Same flow again, used for every type other than "1" and "2", which includes "3" and the
     * "null" text from a missing extra.
     */
    fun agent_sales() {
        compositeDisposable.add(
            RetrofitClient.getInstance().api.agent_sales("asdaklsdfd", page).compose(RxScheduler.Obs_io_main())
                .subscribe(
                    { it: UserOrderEntity ->
                        if (page == 1) {
                            adapter.setList(it.data.data)
                        } else {
                            adapter.addData(it.data.data)
                        }
                        if (it.data.data.size > 0) {
                            page++
                        } else {
                            getSmartRefreshLayout().finishLoadMoreWithNoMoreData()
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


    /**
     * Shows the loading dialog, then on success sets page to 1 and refetches the first page
     * through my_sales. hideLoading runs from the error or completion callback of each request.
     */
    fun cancle_sales(id: String) {
        showLoading(1)
        compositeDisposable.add(
            RetrofitClient.getInstance().api.cancle_sales("asdaklsdfd", id).compose(RxScheduler.Obs_io_main())
                .subscribe(
                    { it: BaseResponse ->
                        page = 1
                        my_sales()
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

    /**
     * Resets page before dispatching so the chosen fetcher replaces the list instead of appending
     * to it.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        page = 1
        if (userType == "1") {
            my_sales()
        }else if(userType == "2"){
            sales_list_business()
        }else{
            agent_sales()
        }
    }

    /**
     * Leaves page as the last successful fetch advanced it, so each load-more asks for the page
     * after the last one that returned rows.
     */
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        if (userType == "1") {
            my_sales()
        }else if(userType == "2"){
            sales_list_business()
        }else{
            agent_sales()
        }
    }
}
