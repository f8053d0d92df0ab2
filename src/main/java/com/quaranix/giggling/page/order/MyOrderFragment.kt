/*
 * Shows one tab of an order list as a paged RecyclerView, fetching rows from one of three list
 * requests chosen by userType and filtered by a status type derived from postion. my_order,
 * order_list_business and order_list_for_agent all load the current page, then replace or append
 * rows and advance page; pull-to-refresh, load-more and the "RefOrder" bus event all lead to them.
 * The adapter's convert picks the status label and the visible action buttons from item.status and
 * userType, and each button's click handler reads its own label back to choose the action. page,
 * compositeDisposable and smartRefreshLayout belong to the base class, and initView must set type
 * and adapter before it starts the first refresh.
 */
package com.quaranix.giggling.page.order

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView

import com.blankj.rxbus.RxBus
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lxj.xpopup.XPopup
import com.quaranix.giggling.R
import com.quaranix.giggling.base.BaseOrderFragment
import com.quaranix.giggling.dialog.DeliverGoodsPopup
import com.quaranix.giggling.dialog.HintDialog
import com.quaranix.giggling.dialog.OrderCommentPopup
import com.quaranix.giggling.dialog.PayOrderPopup
import com.quaranix.giggling.entity.UserOrderEntity
import com.quaranix.giggling.listener.YesOnClickListenerNew
import com.quaranix.giggling.net.RetrofitClient
import com.quaranix.giggling.net.RxScheduler
import com.quaranix.giggling.page.my.SubmitAfterSaleActivity
import com.quaranix.giggling.utils.ImageUtils
import com.quaranix.giggling.utils.ToastUtil
import com.quaranix.giggling.utils.ext.click
import com.quaranix.giggling.view.ErrorUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout

import de.hdodenhof.circleimageview.CircleImageView

import org.jetbrains.anko.startActivity

class MyOrderFragment() : BaseOrderFragment() {
    // The values live in the arguments, so a page the fragment manager recreates keeps them.
    constructor(postion: Int, userType: String) : this() {
        // The keys "postion" and "userType" must match the getters below exactly, or the getters
        // read nothing back.
        arguments = bundleOf("postion" to postion, "userType" to userType)
    }
    /**
     * Read from the arguments on every access rather than cached; requireArguments throws if the
     * fragment was built with the no-arg constructor and never given arguments.
     */
    val postion: Int get() = requireArguments().getInt("postion")
    /**
     * The !! throws if the bundle lacks "userType". "1" selects my_order and the buyer layout, "2"
     * selects order_list_business and the "发货" actions, and any other value selects
     * order_list_for_agent; "3" also hides every row button in convert.
     */
    val userType: String get() = requireArguments().getString("userType")!!

    /**
     * Assigned only in initView; the three loaders call setList/addData on it, so no load may
     * finish before initView has run.
     */
    lateinit var adapter: BaseQuickAdapter<UserOrderEntity.Data, BaseViewHolder>

    /**
     * Status filter sent with every list request; lateinit, so reading it before initView assigns
     * it throws.
     */
    lateinit var type: String

    override fun getContentView(): Int {
        return R.layout.fragment_my_order
    }

    /**
     * Loads nothing directly: it posts "RefOrder" on the bus, so every subscribed MyOrderFragment
     * resets to page 1 and reloads its own list, this one included.
     */
    override fun getData() {

        RxBus.getDefault().post("", "RefOrder")

    }

    override fun initView() {
        super.initView()

        // Subscribed with this fragment as the tag, so onDestroy can drop the subscription with
        // unregister(this).
        RxBus.getDefault().subscribe(
            this,
            "RefOrder",
            object : RxBus.Callback<String>() {
                override fun onEvent(t: String) {
                    // Resetting page to 1 makes the loader replace the list with setList instead
                    // of appending to stale rows.
                    page = 1

                    // Same three-way dispatch as onRefresh: "1" and "2" pick their own requests,
                    // and every other userType falls to the agent list.
                    if (userType == "1") {
                        my_order()
                    } else if (userType == "2") {
                        order_list_business()
                    } else {
                        order_list_for_agent()
                    }
                }
            })

        // Must run before autoRefresh at the end of initView.
        setRefresh(view!!.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayoutt))


        // Position 0 sends an empty type; any other position sends its number, so position 2 sends
        // "2".
        if (postion == 0) {
            type = ""
        } else {
            type = postion.toString()
        }


        // Rows are recycled, so convert must set every view it may change on each bind, or a row
        // keeps the state left by a previous order.
        adapter =
            object : BaseQuickAdapter<UserOrderEntity.Data, BaseViewHolder>(R.layout.item_my_order) {
                override fun convert(
                    holder: BaseViewHolder,
                    item: UserOrderEntity.Data
                ) {
                    holder.setText(R.id.order_number, item.order_num)

                    // Buyers ("1") never see the user_parent block; every other userType sees the
                    // ordering user's avatar and name.
                    if (userType == "1") {
                        holder.itemView.findViewById<LinearLayout>(R.id.user_parent)
                            .visibility = View.GONE
                    } else {
                        holder.itemView.findViewById<LinearLayout>(R.id.user_parent)
                            .visibility = View.VISIBLE

                        holder.itemView.findViewById<LinearLayout>(R.id.user_parent).click {

                        }

                        ImageUtils.loadClircleImage(
                            requireContext(),
                            item.user_headerimg,
                            holder.itemView.findViewById<CircleImageView>(R.id.user_img)
                        )
                        holder.itemView.findViewById<TextView>(R.id.user_name)
                            .text = item.user_name
                    }

                    // Consignee line is name, a colon and the phone, so name "A" and phone "123"
                    // display "A: 123".
                    holder.itemView.findViewById<TextView>(R.id.consignee).text =
                        item.name + ": " + item.phone
                    holder.itemView.findViewById<TextView>(R.id.addr).text = item.address
                    // Both the item count and the "数量 x" line come from goods_info.num.
                    holder.itemView.findViewById<TextView>(R.id.order_num2).text =
                        "共" + item.goods_info.num + "件商品"
                    holder.itemView.findViewById<TextView>(R.id.order_all_price).text =
                        "合计：￥" + item.single_price
                    holder.itemView.findViewById<TextView>(R.id.order_store_name).text =
                        item.goods_info.company_name
                    holder.itemView.findViewById<TextView>(R.id.order_title).text =
                        item.goods_info.video_title
                    holder.itemView.findViewById<TextView>(R.id.kuaidigongs).text =
                        item.logistics_name
                    holder.itemView.findViewById<TextView>(R.id.kuaidinumber).text =
                        "单号" + item.logistics_num
                    holder.itemView.findViewById<TextView>(R.id.order_unit_price).text =
                        "￥" + item.goods_info.good_price
                    holder.itemView.findViewById<TextView>(R.id.order_num).text =
                        "数量 x" + item.goods_info.num
                    holder.itemView.findViewById<TextView>(R.id.order_time).text = item.create_time
                    ImageUtils.loadImage(
                        requireContext(),
                        item.goods_info.cover_img, holder.itemView.findViewById<ImageView>(R.id.order_img)
                    )



                    // These three buttons start hidden on every bind; only the status branches
                    // below show them again.
                    holder.itemView.findViewById<TextView>(R.id.order_btn_left).visibility =
                        View.GONE
                    holder.itemView.findViewById<TextView>(R.id.order_btn_right).visibility =
                        View.GONE
                    holder.itemView.findViewById<TextView>(R.id.order_btn_delete).visibility =
                        View.GONE

                    // If either logistics field is empty, both the tracking-number line and the
                    // unit-price line are hidden; otherwise both are shown, as a recycled row may
                    // have hidden them.
                    if (item.logistics_name == "" || item.logistics_num == "") {
                        holder.itemView.findViewById<TextView>(R.id.kuaidinumber).visibility =
                            View.GONE
                        holder.itemView.findViewById<TextView>(R.id.order_unit_price).visibility =
                            View.GONE
                    } else {
                        holder.itemView.findViewById<TextView>(R.id.kuaidinumber).visibility =
                            View.VISIBLE
                        holder.itemView.findViewById<TextView>(R.id.order_unit_price).visibility =
                            View.VISIBLE
                    }

                    // Each branch sets the label in statue and the visibility of
                    // ordernext_btn_left/right. The labels they set are the same strings the click
                    // handlers further down compare against, so renaming a label here needs the
                    // same change there.
                    when (item.status) {
                        "1" -> {
                            holder.itemView.findViewById<TextView>(R.id.statue).text = "待付款"
                            holder.itemView.findViewById<TextView>(R.id.ordernext_btn_left).visibility =
                                View.GONE
                            holder.itemView.findViewById<TextView>(R.id.ordernext_btn_right).visibility =
                                View.GONE

                            // Only the buyer gets cancel and pay buttons on an unpaid order; other
                            // user types see no buttons for status "1".
                            if (userType == "1") {
                                holder.itemView.findViewById<TextView>(R.id.order_btn_left).visibility =
                                    View.VISIBLE
                                holder.itemView.findViewById<TextView>(R.id.order_btn_right).visibility =
                                    View.VISIBLE

                            }
                        }
                        "2" -> {
                            holder.itemView.findViewById<TextView>(R.id.statue).text = "待发货"
                            // The buyer's right button reads "提醒发货" while the other user types
                            // read "发货"; that text alone decides which handler runs on click.
                            if (userType == "1") {
                                holder.itemView.findViewById<TextView>(R.id.ordernext_btn_left).visibility =
                                    View.GONE
                                holder.itemView.findViewById<TextView>(R.id.ordernext_btn_right).visibility =
                                    View.VISIBLE

                                holder.itemView.findViewById<TextView>(R.id.ordernext_btn_right).text =
                                    "提醒发货"
                            } else {
                                holder.itemView.findViewById<TextView>(R.id.ordernext_btn_left).visibility =
                                    View.GONE
                                holder.itemView.findViewById<TextView>(R.id.ordernext_btn_right).visibility =
                                    View.VISIBLE

                                holder.itemView.findViewById<TextView>(R.id.ordernext_btn_right).text =
                                    "发货"
                            }
                        }
                        "3" -> {
                            holder.itemView.findViewById<TextView>(R.id.statue).text = "待收货"

                            // For status "3" the buyer gets "查看物流" and "确认收货", other user types
                            // only "查看物流".
                            if (userType == "1") {
                                holder.itemView.findViewById<TextView>(R.id.ordernext_btn_left).visibility =
                                    View.VISIBLE
                                holder.itemView.findViewById<TextView>(R.id.ordernext_btn_right).visibility =
                                    View.VISIBLE

                                holder.itemView.findViewById<TextView>(R.id.ordernext_btn_left).text =
                                    "查看物流"
                                holder.itemView.findViewById<TextView>(R.id.ordernext_btn_right).text =
                                    "确认收货"

                            } else {
                                holder.itemView.findViewById<TextView>(R.id.ordernext_btn_left).visibility =
                                    View.VISIBLE
                                holder.itemView.findViewById<TextView>(R.id.ordernext_btn_right).visibility =
                                    View.GONE

                                holder.itemView.findViewById<TextView>(R.id.ordernext_btn_left).text =
                                    "查看物流"
                            }
                        }
                        "4" -> {
                            holder.itemView.findViewById<TextView>(R.id.statue).text = "已收货"

                            // Status "4" is the one branch where the buyer's left button reads
                            // "订单评价", which opens the comment popup; other user types get "查看评价",
                            // which no click handler below matches.
                            if (userType == "1") {
                                holder.itemView.findViewById<TextView>(R.id.ordernext_btn_left).visibility =
                                    View.VISIBLE
                                holder.itemView.findViewById<TextView>(R.id.ordernext_btn_right).visibility =
                                    View.VISIBLE

                                holder.itemView.findViewById<TextView>(R.id.ordernext_btn_left)
                                    .text = "订单评价"
                                holder.itemView.findViewById<TextView>(R.id.ordernext_btn_right).text =
                                    "申请售后"

                            } else {
                                holder.itemView.findViewById<TextView>(R.id.ordernext_btn_left).visibility =
                                    View.VISIBLE
                                holder.itemView.findViewById<TextView>(R.id.ordernext_btn_right).visibility =
                                    View.GONE

                                holder.itemView.findViewById<TextView>(R.id.ordernext_btn_left).text =
                                    "查看评价"
                            }
                            // Delete is offered for status "4" whatever the user type, though the
                            // userType "3" block below hides it again.
                            holder.itemView.findViewById<TextView>(R.id.order_btn_delete).visibility =
                                View.VISIBLE
                        }
                        "5" -> {
                            holder.itemView.findViewById<TextView>(R.id.statue).text = "订单已取消"
                            holder.itemView.findViewById<TextView>(R.id.order_btn_delete).visibility =
                                View.VISIBLE

                            holder.itemView.findViewById<TextView>(R.id.ordernext_btn_left).visibility =
                                View.GONE
                            holder.itemView.findViewById<TextView>(R.id.ordernext_btn_right).visibility =
                                View.GONE

                        }
                        "6" -> {
                            // Status "6" only relabels and hides both ordernext buttons; no action
                            // is offered on such a row.
                            holder.itemView.findViewById<TextView>(R.id.statue).text = "申请售后"

                            holder.itemView.findViewById<TextView>(R.id.ordernext_btn_left).visibility =
                                View.GONE
                            holder.itemView.findViewById<TextView>(R.id.ordernext_btn_right).visibility =
                                View.GONE

                        }
                        "7" -> {
                            holder.itemView.findViewById<TextView>(R.id.statue).text = "售后申请中"

                            // A buyer whose after-sale request is pending can withdraw it through
                            // "取消售后".
                            if (userType == "1") {
                                holder.itemView.findViewById<TextView>(R.id.ordernext_btn_left).visibility =
                                    View.GONE
                                holder.itemView.findViewById<TextView>(R.id.ordernext_btn_right).visibility =
                                    View.VISIBLE

                                holder.itemView.findViewById<TextView>(R.id.ordernext_btn_right).text =
                                    "取消售后"

                            } else {
                                holder.itemView.findViewById<TextView>(R.id.ordernext_btn_left).visibility =
                                    View.GONE
                                holder.itemView.findViewById<TextView>(R.id.ordernext_btn_right).visibility =
                                    View.GONE
                            }
                        }
                        "8" -> {
                            holder.itemView.findViewById<TextView>(R.id.statue).text = "售后拒绝"
                            holder.itemView.findViewById<TextView>(R.id.order_btn_delete).visibility =
                                View.VISIBLE

                            // Statuses "8" and "10" give the buyer "申请售后" again, which reopens
                            // SubmitAfterSaleActivity for the same order.
                            if (userType == "1") {
                                holder.itemView.findViewById<TextView>(R.id.ordernext_btn_left).visibility =
                                    View.GONE
                                holder.itemView.findViewById<TextView>(R.id.ordernext_btn_right).visibility =
                                    View.VISIBLE

                                holder.itemView.findViewById<TextView>(R.id.ordernext_btn_right).text =
                                    "申请售后"

                            } else {
                                holder.itemView.findViewById<TextView>(R.id.ordernext_btn_left).visibility =
                                    View.GONE
                                holder.itemView.findViewById<TextView>(R.id.ordernext_btn_right).visibility =
                                    View.GONE
                            }
                        }
                        "9" -> {
                            holder.itemView.findViewById<TextView>(R.id.statue).text = "订单关闭"
                            holder.itemView.findViewById<TextView>(R.id.order_btn_delete).visibility =
                                View.VISIBLE

                            holder.itemView.findViewById<TextView>(R.id.ordernext_btn_left).visibility =
                                View.GONE
                            holder.itemView.findViewById<TextView>(R.id.ordernext_btn_right).visibility =
                                View.GONE
                        }
                        "10" -> {
                            holder.itemView.findViewById<TextView>(R.id.statue).text = "售后取消"
                            holder.itemView.findViewById<TextView>(R.id.order_btn_delete).visibility =
                                View.VISIBLE

                            if (userType == "1") {
                                holder.itemView.findViewById<TextView>(R.id.ordernext_btn_left).visibility =
                                    View.GONE
                                holder.itemView.findViewById<TextView>(R.id.ordernext_btn_right).visibility =
                                    View.VISIBLE

                                holder.itemView.findViewById<TextView>(R.id.ordernext_btn_right).text =
                                    "申请售后"

                            } else {
                                holder.itemView.findViewById<TextView>(R.id.ordernext_btn_left).visibility =
                                    View.GONE
                                holder.itemView.findViewById<TextView>(R.id.ordernext_btn_right).visibility =
                                    View.GONE
                            }
                        }
                        "11" -> {
                            holder.itemView.findViewById<TextView>(R.id.statue).text = "已完成"
                            holder.itemView.findViewById<TextView>(R.id.order_btn_delete).visibility =
                                View.VISIBLE

                            holder.itemView.findViewById<TextView>(R.id.ordernext_btn_left).visibility =
                                View.GONE
                            holder.itemView.findViewById<TextView>(R.id.ordernext_btn_right).visibility =
                                View.GONE
                        }
                    }

                    // Runs after the status branches and overrides them, so userType "3" never
                    // sees an action button; status "4", for example, first shows "查看评价" and
                    // delete, and this block hides both.
                    if (userType == "3") {
                        holder.itemView.findViewById<TextView>(R.id.order_btn_left).visibility =
                            View.GONE
                        holder.itemView.findViewById<TextView>(R.id.order_btn_right).visibility =
                            View.GONE
                        holder.itemView.findViewById<TextView>(R.id.order_btn_delete).visibility =
                            View.GONE
                        holder.itemView.findViewById<TextView>(R.id.ordernext_btn_left).visibility =
                            View.GONE
                        holder.itemView.findViewById<TextView>(R.id.ordernext_btn_right).visibility =
                            View.GONE
                    }

                    // Click handlers are set again on every bind and capture this row's item, so a
                    // recycled view always acts on the order it shows now.
                    holder.itemView.findViewById<TextView>(R.id.order_btn_left).click {
                        val dialog = HintDialog(object : HintDialog.BtnClickListener {
                            override fun okBtn(dialog: HintDialog) {
                                dialog.dismiss()
                                // The dialog is dismissed first, then the cancel is sent with
                                // item.id.
                                cancel_order(item.id)
                            }
                        }, "温馨提示", "是否确定取消该订单？", null)
                        // activity!! throws if the fragment is no longer attached when the button
                        // is tapped.
                        dialog.show(activity!!.supportFragmentManager, "")
                    }
                    holder.itemView.findViewById<TextView>(R.id.order_btn_right).click {
                        // 调起支付
                        val payPopup = PayOrderPopup(
                            requireContext(),
                            false,
                            null,
                            item.son_order_num,
                            "3"
                        )
                        // Only state "9000" reloads the lists: getData reloads every tab from
                        // page 1, as cancel, delete, receive and rate do, so the paid order leaves
                        // 待付款 everywhere. "6001" and every other state only close the popup.
                        // Every outcome ends in a toast.
                        payPopup.setOnPayResultListener { payResultState, dialog ->
                            var payFlag = "支付失败"
                            if (payResultState == "9000") {
                                getData()

                                dialog.dismiss()

                                payFlag = "支付成功"
                            } else if (payResultState == "6001") {
                                dialog.dismiss()
                                payFlag = "您取消了支付"
                            } else {
                                //支付失败
                                dialog.dismiss()
                                payFlag = "支付失败"
                            }
                            ToastUtil.showToast(
                                requireContext(),
                                payFlag
                            )
                        }

                        // Nothing pays until this shows the popup; its result comes back only
                        // through the listener above.
                        XPopup.Builder(requireContext())
                            .asCustom(payPopup)
                            .show()
                    }
                    // Delete uses the same confirm-then-call pattern as cancel, passing item.id to
                    // delete_order.
                    holder.itemView.findViewById<TextView>(R.id.order_btn_delete).click {
                        val dialog = HintDialog(object : HintDialog.BtnClickListener {
                            override fun okBtn(dialog: HintDialog) {
                                dialog.dismiss()
                                delete_order(item.id)
                            }
                        }, "温馨提示", "是否确定删除该订单？", null)
                        dialog.show(activity!!.supportFragmentManager, "")
                    }
                    holder.itemView.findViewById<TextView>(R.id.ordernext_btn_left).click {
                        // The action is chosen by the button's current text, which the status
                        // branch above set for this row.
                        val str = holder.itemView.findViewById<TextView>(R.id.ordernext_btn_left).text
                        when (str) {
                            "查看物流" -> {
                            }
                            "订单评价" -> {
                                // The comment popup hands the typed text back through onYesClick.
                                XPopup.Builder(requireContext())
                                    .asCustom(OrderCommentPopup(requireContext(), object : YesOnClickListenerNew {
                                        override fun onYesClick(text: String?) {
                                            // text!! throws if the popup reports a null text; the
                                            // text and item.id go to order_comment.
                                            order_comment(text!!, item.id)
                                        }
                                    }))
                                    .show()

                            }

                        }
                    }

                    holder.itemView.findViewById<TextView>(R.id.ordernext_btn_right).click {
                        val str =
                            holder.itemView.findViewById<TextView>(R.id.ordernext_btn_right).text
                        when (str) {
                            "提醒发货" -> {
                                val dialog = HintDialog(object : HintDialog.BtnClickListener {
                                    override fun okBtn(dialog: HintDialog) {
                                        // Confirming here shows a toast and closes the dialog; it
                                        // does not call any request.
                                        ToastUtil.showToast(
                                            requireContext(),
                                            "已通知商家尽快发货，请耐心等待"
                                        )
                                        dialog.dismiss()
                                    }
                                }, "温馨提示", "是否提醒商家尽快发货？", null)
                                dialog.show(activity!!.supportFragmentManager, "")

                            }
                            "确认收货" -> {
                                val dialog = HintDialog(object : HintDialog.BtnClickListener {
                                    override fun okBtn(dialog: HintDialog) {
                                        dialog.dismiss()
                                        // Receipt is sent only after the user confirms and the
                                        // dialog is dismissed.
                                        receiving(item.id)
                                    }
                                }, "温馨提示", "是否确定已收到该商品？", null)
                                dialog.show(activity!!.supportFragmentManager, "")

                            }
                            "申请售后" -> {
                                // The only navigation from a row: the order id travels as the
                                // "order_id" extra.
                                requireContext().startActivity<SubmitAfterSaleActivity>("order_id" to item.id)
                            }
                            "取消售后" -> {
                                val dialog = HintDialog(object : HintDialog.BtnClickListener {
                                    override fun okBtn(dialog: HintDialog) {
                                        dialog.dismiss()
                                        // Withdrawing an after-sale request also goes through a
                                        // confirm dialog first.
                                        cancle_sales(item.id)
                                    }
                                }, "温馨提示", "是否取消售后申请？", null)
                                dialog.show(activity!!.supportFragmentManager, "")
                            }
                            "发货" -> {
                                // The popup calls back with the courier name and tracking number,
                                // which deliver_goods sends together with item.id.
                                XPopup.Builder(requireContext())
                                    .asCustom(DeliverGoodsPopup(requireContext(),
                                        fun (logistics_name:String, logistics_num:String) {
                                            deliver_goods(item.id, logistics_name, logistics_num)
                                        }))
                                    .show()
                            }

                        }
                    }
                }
            }




        // The adapter has to be attached before autoRefresh below, so the first page's rows have a
        // list to land in.
        view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

        // Starts the first load; type, adapter and the refresh layout must already be set by this
        // point.
        smartRefreshLayout.autoRefresh()

    }

    /**
     * Loads the buyer's orders for the current type and page. page 1 replaces the list and later
     * pages append; a non-empty page moves page on, and an empty one ends load-more. Example: 10
     * rows at page 1 set the list and make page 2; 0 rows at page 2 end load-more and leave page
     * at 2.
     */
    fun my_order() {
        // Adding the subscription to compositeDisposable lets the base class dispose of a request
        // that is still running.
        compositeDisposable.add(RetrofitClient.getInstance().api
            .my_order("asdaklsdfd", type, page)
            .compose(RxScheduler.Obs_io_main())
            .subscribe({
                if (page == 1) {
                    adapter.setList(it.data.data)
                } else {
                    adapter.addData(it.data.data)
                }

                // page only moves on when rows arrived, so after an error the next load-more asks
                // for the same page again.
                if (it.data.data.size > 0) {
                    page++
                } else {
                    smartRefreshLayout.finishLoadMoreWithNoMoreData()
                }
            }, {
                // On error the page counter and list stay as they were; the loading state is
                // cleared here because onComplete does not run after an error.
                ErrorUtils.chuliError(it, requireContext())
                hideLoading()
            }, {
                // Completion, not the data callback, clears the loading state on success.
                hideLoading()
            })
        )
    }

    /**
     * Same paging rules as my_order, but uses the business order request; chosen when userType is
     * "2".
     */
    fun order_list_business() {
        compositeDisposable.add(RetrofitClient.getInstance().api
            .order_list_business("asdaklsdfd", type, page)
            .compose(RxScheduler.Obs_io_main())
            .subscribe({
                if (page == 1) {
                    adapter.setList(it.data.data)
                } else {
                    adapter.addData(it.data.data)
                }

                // An empty page ends load-more, the same as in my_order.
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
     * Same paging rules again, with the agent order request; chosen for any userType other than
     * "1" or "2", which includes "3".
     */
    fun order_list_for_agent() {
        compositeDisposable.add(RetrofitClient.getInstance().api
            .order_list_for_agent("asdaklsdfd", type, page)
            .compose(RxScheduler.Obs_io_main())
            .subscribe({
                if (page == 1) {
                    adapter.setList(it.data.data)
                } else {
                    adapter.addData(it.data.data)
                }

                // Non-empty pages move page on; an empty one ends load-more.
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
     * Pull-to-refresh resets page to 1 so the response replaces the whole list instead of being
     * appended.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        page = 1

        if (userType == "1") {
            my_order()
        } else if (userType == "2") {
            order_list_business()
        } else {
            order_list_for_agent()
        }
    }

    /**
     * Keeps the current page, which the last non-empty response already moved on, so the response
     * is appended as the next page.
     */
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        if (userType == "1") {
            my_order()
        } else if (userType == "2") {
            order_list_business()
        } else {
            order_list_for_agent()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the "RefOrder" subscription made in initView, so later getData posts no longer
        // reach this destroyed fragment.
        RxBus.getDefault().unregister(this)
    }
}
