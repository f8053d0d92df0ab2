/*
 * Builds and submits an order for either an immediate purchase or a cart checkout. initView copies
 * the intent extras into the shared `map`, and that same map is the request body for both the
 * settlement request and the submit request. Later steps add keys to it: the loaded or picked
 * address, the invoice choice and, at submit time, the remark and delivery type. Once the order is
 * created, PayOrderPopup handles payment and reports back a state code. That code decides whether
 * the screen opens the order list, closes, or stays open. Address and invoice pickers return their
 * results through onActivityResult, matched by the two request codes.
 */
package com.quaranix.giggling.page.home

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lxj.xpopup.XPopup
import com.quaranix.giggling.R
import com.quaranix.giggling.base.BaseActivity
import com.quaranix.giggling.dialog.PayOrderPopup
import com.quaranix.giggling.entity.AddressEntity
import com.quaranix.giggling.entity.InvoiceEntity
import com.quaranix.giggling.entity.OrderSettlementEntity
import com.quaranix.giggling.net.RetrofitClient
import com.quaranix.giggling.net.RxScheduler
import com.quaranix.giggling.page.my.AddressListActivity
import com.quaranix.giggling.page.my.InvoiceActivity
import com.quaranix.giggling.page.order.MyOrderActivity
import com.quaranix.giggling.utils.ImageUtils
import com.quaranix.giggling.utils.ToastUtil
import com.quaranix.giggling.utils.ext.click
import com.quaranix.giggling.view.ErrorUtils

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class ConfirmOrderActivity : BaseActivity() {


    /**
     * There are two entry points that put different sets of extras on the intent. initView
     * branches on settlement_type to decide which ones to read, so the keys used here must match
     * the getStringExtra names used there.
     */
    companion object {
        //立即购买
        fun openLiJi(
            settlement_type: String,
            goods_id: String,
            num: String,
            goods_space: String,
            video_id: String,
            context: Context
        ) {
            context.startActivity<ConfirmOrderActivity>(
                "settlement_type" to settlement_type,
                "goods_id" to goods_id,
                "num" to num,
                "goods_space" to goods_space,
                "video_id" to video_id,
            )
        }

        //购物车结算
        fun openCar(settlement_type: String, cart_ids: String, context: Context) {
            context.startActivity<ConfirmOrderActivity>(
                "settlement_type" to settlement_type,
                "cart_ids" to cart_ids,
            )
        }
    }

    /**
     * These request codes tell the address picker result apart from the invoice picker result in
     * onActivityResult.
     */
    val ADDRESSCODE = 111
    val PIAO_CODE = 222
    /**
     * Holds the invoice returned by InvoiceActivity, and stays null until one is picked. It is
     * handed to the payment popup together with the yeskaipiao selection flag.
     */
    var piao: InvoiceEntity.Data? = null
    lateinit var adapter: BaseQuickAdapter<OrderSettlementEntity.OrderSettlement, BaseViewHolder>
    var settlement_type = ""  //1立即购买  2购物车结算
    /**
     * Holds the shared request parameters for both order_settlement and submit_order. Each
     * purchase mode adds only its own keys in initView. Address, invoice, remark and delivery keys
     * are added later by the pickers and the submit click.
     */
    val map = HashMap<String, Any>()

    override fun initView() {
        //获取参数
        settlement_type = intent.getStringExtra("settlement_type").toString()

        map["app-key"] = "YOUR_APP_KEY"
        map["settlement_type"] = settlement_type

        // Any value other than "1" is treated as a cart checkout, so in that case only cart_ids is
        // read.
        if (settlement_type == "1") {
            //立即购买路传参
            map["goods_id"] = intent.getStringExtra("goods_id").toString()  //商品ID
            map["num"] = intent.getStringExtra("num").toString()  //购买数量
            map["goods_space"] = intent.getStringExtra("goods_space").toString()  //商品规格
            map["video_id"] = intent.getStringExtra("video_id").toString()  //直播间ID
        } else {
            //购物车结算传参
            map["cart_ids"] = intent.getStringExtra("cart_ids").toString()  //购物车ID
        }



        // Each row shows item.num twice: once as the "共 N 件" total and once as the "×N"
        // multiplier.
        adapter =
            object :
                BaseQuickAdapter<OrderSettlementEntity.OrderSettlement, BaseViewHolder>(R.layout.item_order) {
                override fun convert(holder: BaseViewHolder, item: OrderSettlementEntity.OrderSettlement) {
                    ImageUtils.loadImageError(
                        this@ConfirmOrderActivity,
                        item.cover_img,
                        holder.itemView.findViewById(R.id.item_img)
                    )
                    holder.setText(R.id.item_comanyName, item.company_name)
                        .setText(R.id.mun, "共" + item.num + "件")
                        .setText(R.id.xiaiJie, "小计：￥ " + item.subtotal)
                        .setText(R.id.item_name, "${item.title}")
                        .setText(R.id.item_unitPrice, "￥" + item.unit_price)
                        .setText(R.id.item_shuliang, "库存" + item.stock)
                        .setText(R.id.item_guige, "×" + item.num)
                }
            }

        findViewById<RecyclerView>(R.id.recycler).adapter = adapter

        // The screen starts with "no invoice" selected. is_invoice is not put into map here; only
        // the no-invoice click or an invoice result sets it.
        findViewById<TextView>(R.id.yeskaipiao).isSelected = false
        findViewById<TextView>(R.id.nokaipiao).isSelected = true
        getData()
        initClick()
        getAddressList()
    }

    private fun initClick() {
        //选择地址
        findViewById<CardView>(R.id.address_layout).click {
            startActivityForResult<AddressListActivity>(ADDRESSCODE)
        }
        //发票
        findViewById<TextView>(R.id.chenge_kaipiao).click {
            startActivityForResult<InvoiceActivity>(PIAO_CODE, "type" to "2")
        }
        findViewById<TextView>(R.id.yeskaipiao).click {
            // Clicking "yes" while it is already selected does nothing. Otherwise the invoice
            // picker opens, and the selection only flips when a result comes back in
            // onActivityResult.
            if (!findViewById<TextView>(R.id.yeskaipiao).isSelected) {
                startActivityForResult<InvoiceActivity>(PIAO_CODE, "type" to "2")
            }
        }
        findViewById<TextView>(R.id.nokaipiao).click {
            if (!findViewById<TextView>(R.id.nokaipiao).isSelected) {
                findViewById<TextView>(R.id.yeskaipiao).isSelected = false
                findViewById<TextView>(R.id.nokaipiao).isSelected = true
                // Records "no invoice" as 0, overwriting any invoice id stored earlier. piao is
                // kept as it is, but the popup will now receive false as the selection flag.
                map["is_invoice"] = 0
                findViewById<TextView>(R.id.chenge_kaipiao).visibility = View.GONE
            }

        }
        //提交订单
        findViewById<Button>(R.id.submit).click {
            // address_id exists only after getAddressList found at least one address or the
            // address picker returned one. Without it, no request is sent and the user gets a
            // prompt instead.
            if (map["address_id"] != null) {
                // The remark and delivery type are written right before submitting, so the latest
                // text in the field is what gets sent.
                map["remarks"] = findViewById<EditText>(R.id.beizhu_order).text.toString().trim()
                map["delivery_type"] = "1"//物流配送方式
                submit_order()
            } else {
                ToastUtil.showToast(this, "请选择收货地址")
            }
        }
    }

    //提交订单
    fun submit_order() {
        showLoading(1)
        compositeDisposable.add(
            RetrofitClient.getInstance().api.submit_order(map)
                .compose(RxScheduler.Obs_io_main())
                .subscribe({

                    //1立即购买  2购物车结算
                    val type = if (settlement_type == "1") "2" else if (settlement_type == "2") "1" else ""

                    val popup = PayOrderPopup(
                        this,
                        findViewById<TextView>(R.id.yeskaipiao).isSelected,
                        piao,
                        it.data.order_num,
                        type

                    )
                    // Handles the state code reported by the popup. For "9000", it shows the
                    // success text, opens MyOrderActivity with type "1" and closes this screen.
                    // For "6001", it shows the cancel text and closes. For any other code, it only
                    // dismisses the dialog and shows the failure text, so this screen stays open.
                    popup.setOnPayResultListener { payState, payDialog ->
                        val msg: String
                        if (payState == "9000") {
                            msg = "支付成功"
                            startActivity<MyOrderActivity>("type" to "1")
                            payDialog.dismiss()
                            finish()
                        } else if (payState == "6001") {
                            msg = "您取消了支付"
                            payDialog.dismiss()
                            finish()
                        } else {
                            msg = "支付失败"
                            payDialog.dismiss()
                        }
                        ToastUtil.showToast(this, msg)
                    }
                    XPopup.Builder(this)
                        .asCustom(popup)
                        .show()
                }, {
                    // hideLoading runs from either the error handler or the completion handler, so
                    // the loading state ends on both paths.
                    ErrorUtils.chuliError(it, this)
                    hideLoading()
                }, { hideLoading() })
        )
    }

    //获取商品结算数据
    fun getData() {
        showLoading(1)
        compositeDisposable.add(
            RetrofitClient.getInstance().api.order_settlement(map)
                .compose(RxScheduler.Obs_io_main())
                .subscribe({
                    // Replaces the whole list with the returned items; the totals come from the
                    // response, not from summing the rows.
                    adapter.setList(it.data.list)
                    findViewById<TextView>(R.id.totalNumber).text = "共" + it.data.all_num + "件"
                    findViewById<TextView>(R.id.totalPrice).text = "合计：" + it.data.all_price
                }, {
                    ErrorUtils.chuliError(it, this)
                    hideLoading()
                }, { hideLoading() })
        )
    }

    //获取用户地址
    fun getAddressList() {

        compositeDisposable.add(
            RetrofitClient.getInstance().api.my_address_list("YOUR_APP_KEY")
                .compose(RxScheduler.Obs_io_main())
                .subscribe({
                    //选择默认地址，没有默认地址时取第一个
                    var flag = false
                    for (address in it.data) {
                        if (address.is_default == "1") {
                            findViewById<TextView>(R.id.name).text = address.name
                            findViewById<TextView>(R.id.addressTv).text = address.address
                            map["address_id"] = address.id
                            findViewById<TextView>(R.id.addAddressTv).visibility = View.GONE
                            flag = true
                            break
                        }
                    }
                    if (!flag && it.data.size > 0) {
                        findViewById<TextView>(R.id.name).text = it.data[0].name
                        findViewById<TextView>(R.id.addressTv).text = it.data[0].address
                        map["address_id"] = it.data[0].id
                        findViewById<TextView>(R.id.addAddressTv).visibility = View.GONE
                    }
                }, {
                    ErrorUtils.chuliError(it, this)
                    hideLoading()
                }, { hideLoading() })
        )
    }

    override fun getContentView(): Int {
        return R.layout.activity_confirm_order
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, dataIntent: Intent?) {
        super.onActivityResult(requestCode, resultCode, dataIntent)
        // Results with any other code, such as RESULT_CANCELED from pressing back, leave map and
        // the views unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == ADDRESSCODE) {
                // The picker returns the chosen address serialized under "data". It is applied
                // with the same view and map updates as the default-address path in
                // getAddressList.
                val address = dataIntent?.getSerializableExtra("data") as AddressEntity.Data

                findViewById<TextView>(R.id.name).text = address.name
                findViewById<TextView>(R.id.addressTv).text = address.address
                map["address_id"] = address.id
                findViewById<TextView>(R.id.addAddressTv).visibility = View.GONE
            } else if (requestCode == PIAO_CODE) {
                // The invoice id is stored as is_invoice, so that key holds either 0 or an invoice
                // id. This branch also switches the selection to "yes" and shows the change link.
                val invoice = dataIntent?.getSerializableExtra("data") as InvoiceEntity.Data
                piao = invoice
                map["is_invoice"] = invoice.id
                findViewById<TextView>(R.id.yeskaipiao).isSelected = true
                findViewById<TextView>(R.id.nokaipiao).isSelected = false
                findViewById<TextView>(R.id.chenge_kaipiao).visibility = View.VISIBLE
            }
        }

    }
}
