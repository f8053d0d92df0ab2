/*
 * Shows a bottom sheet with a price and, when an invoice is selected, that invoice's details. The
 * pay button starts an Alipay payment only when the Alipay radio is checked and the WeChat one is
 * not. The constructor used decides the route: a non-empty order_num_type sends the order number
 * to the server, type "1" or "2" asks one of two server calls for an order string, and otherwise
 * the string given at construction is paid directly. Every route ends in toAlipay, whose worker
 * thread posts the result to mHandler, which passes resultStatus to the payResult callback.
 */
package com.quaranix.giggling.dialog

import android.content.Context
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import com.alipay.sdk.app.PayTask
import com.google.gson.Gson
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.core.BottomPopupView
import com.lxj.xpopup.util.XPopupUtils
import com.quaranix.giggling.R
import com.quaranix.giggling.base.BaseActivity
import com.quaranix.giggling.entity.InvoiceEntity
import com.quaranix.giggling.net.RetrofitClient
import com.quaranix.giggling.net.RxScheduler
import com.quaranix.giggling.utils.ext.click
import com.quaranix.giggling.view.ErrorUtils
import io.reactivex.disposables.CompositeDisposable

/*****
 *
 *微信支付宝支付的弹窗
 * */
class PayOrderPopup : BottomPopupView {
    /**
     * Collects the subscriptions of the three server calls.
     */
    val compositeDisposable = CompositeDisposable()
    var price: String = ""
    var orderInfoS: String = ""
    var type: String = ""

    /**
     * Used when the order string is already known: type and order_num_type stay empty, so the pay
     * button goes straight to toAlipay(orderInfoS).
     */
    constructor(context: Context, orderInfo: String, price: String) : super(context) {
        isPiao = false
        piao = null
        this.price = price
        this.orderInfoS = orderInfo
        orderNum = ""
        order_num_type = ""
    }

    /**
     * Used when the server creates the order: type "1" or "2" picks which request supplies the
     * order string, and price stays empty, so dialog_price shows nothing.
     */
    constructor(context: Context, selected: Boolean, piao: InvoiceEntity.Data?, type: String) : super(
        context
    ) {
        isPiao = selected
        this.piao = piao
        this.type = type
        orderNum = ""
        order_num_type = ""
    }

    /**
     * Used to pay an existing order: a non-empty order_num_type sends the click to
     * ali_do_order(orderNum).
     */
    constructor(
        context: Context,
        selected: Boolean,
        piao: InvoiceEntity.Data?,
        orderNum: String,
        order_num_type: String
    ) : super(context) {
        isPiao = selected
        this.piao = piao
        this.orderNum = orderNum
        this.order_num_type = order_num_type
    }

    /**
     * Property initializers run before any constructor body, so the values the constructors assign
     * are the ones kept.
     */
    var orderNum: String? = ""
    var order_num_type: String? = ""

    var isPiao: Boolean = false
    var piao: InvoiceEntity.Data? = null

    override fun onCreate() {
        super.onCreate()

        // When isPiao is true, piao must be non-null, or the !! reads throw.
        if (isPiao) {
            findViewById<LinearLayout>(R.id.kaipiao_layout).visibility = View.VISIBLE
            findViewById<TextView>(R.id.piao_name_danwei).text = piao!!.companyname
            findViewById<TextView>(R.id.piao_address).text = piao!!.company_addr
            findViewById<TextView>(R.id.piao_phone).text = piao!!.phone
            findViewById<TextView>(R.id.piao_name_yinhang).text = piao!!.bank
            findViewById<TextView>(R.id.piao_number_yinhang).text = piao!!.bank_num
            findViewById<TextView>(R.id.piao_duty_paragraph).text = piao!!.tax_num
        }else{
            findViewById<LinearLayout>(R.id.kaipiao_layout).visibility = View.GONE
        }

        findViewById<TextView>(R.id.dialog_price).text = price

        findViewById<ImageView>(R.id.dialog_cancel).click {
            dismiss()//关闭弹窗
        }
        findViewById<Button>(R.id.dialog_btnPay).click {

            // If WeChat is checked, or neither radio is, the click does nothing.
            if (!findViewById<RadioButton>(R.id.dialog_rb_wechat).isChecked
                && findViewById<RadioButton>(R.id.dialog_rb_alipay).isChecked) {
                //支付宝支付
                if (order_num_type != "") {
                    ali_do_order(orderNum!!)
                } else {
                    // order_num_type is checked first, so it takes priority over type.
                    if (type == "1") {
                        ali_company_app_pay()
                    } else if (type == "2") {
                        ali_do_order()
                    } else {
                        toAlipay(orderInfoS)
                    }
                }
            }
        }
    }

    /*
    *
     * 支付接口
    * */
    fun ali_company_app_pay() {
        (context as BaseActivity).showLoading(1)
        // On success, the order string in entity.data.data is paid. Loading is hidden by the error
        // callback or by the completion callback.
        compositeDisposable.add(
            RetrofitClient.instance.api.ali_company_app_pay("asdaklsdfd")
                .compose(RxScheduler.Obs_io_main()).subscribe({ entity ->
                    toAlipay(entity.data.data)
                }, { e ->
                    ErrorUtils.chuliError(e, context)
                    (context as BaseActivity).hideLoading()
                }) {
                    (context as BaseActivity).hideLoading()
                })
    }


    fun ali_do_order() {
        (context as BaseActivity).showLoading(1)
        compositeDisposable.add(
            RetrofitClient.instance.api.ali_do_order("asdaklsdfd")
                .compose(RxScheduler.Obs_io_main()).subscribe({ entity ->
                    toAlipay(entity.data.data)
                }, { e ->
                    ErrorUtils.chuliError(e, context)
                    (context as BaseActivity).hideLoading()
                }) {
                    (context as BaseActivity).hideLoading()
                })
    }

    /*
 *
 * @param order_num 订单号
  * 支付接口
 * */
    fun ali_do_order(order_num: String) {
        (context as BaseActivity).showLoading(1)
        // Same flow as ali_do_order() but also sends the order number and order_num_type, which
        // must be non-null here.
        compositeDisposable.add(
            RetrofitClient.instance.api.ali_do_order("asdaklsdfd", order_num, order_num_type!!).compose(RxScheduler.Obs_io_main())
                .subscribe({ entity ->
                    toAlipay(entity.data.data)
                }, { e ->
                    ErrorUtils.chuliError(e, context)
                    (context as BaseActivity).hideLoading()
                }) {
                    (context as BaseActivity).hideLoading()
                })
    }

    /**
     * Built without a Looper argument, so it uses the looper of the thread that creates the popup,
     * and payResult runs there rather than on the payment thread.
     */
    private val mHandler: Handler = object : Handler() {//需要异步处理
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // payV2 returns a map, which is round-tripped through Gson to fill PayResult from its
            // memo, result and resultStatus keys.
            val result: PayResult = Gson().fromJson(
                Gson().toJson(
                    msg.obj
                ), PayResult::class.java
            )

            payResult(result.resultStatus, this@PayOrderPopup)
        }
    }


    fun toAlipay(orderInfo: String) {
        // PayTask needs the activity, and payV2 blocks while the payment screen runs, so it runs
        // on a new thread.
        val payRunnable = Runnable {
            // 构造PayTask 对象
            val alipay = PayTask(context as BaseActivity)
            // 调用支付接口，获取支付结果
            val result = alipay.payV2(orderInfo, true)
            val msg = Message()
            // mHandler never reads this what value.
            msg.what = 111
            msg.obj = result
            mHandler.sendMessage(msg)
        }
        // 必须异步调用
        val payThread = Thread(payRunnable)
        payThread.start()
    }

    data class PayResult(
        val memo: String,
        val result: String,
        val resultStatus: String
    )

    /**
     * Must be set through setOnPayResultListener before a result arrives, or reading it in the
     * handler throws UninitializedPropertyAccessException.
     */
    lateinit var payResult: (resultStatus: String,popup:BasePopupView) -> Unit

    fun setOnPayResultListener(payResult: (resultStatus: String,popup: BasePopupView) -> Unit) {
        this.payResult = payResult
    }

    override fun getMaxHeight(): Int {
        // Caps the sheet at 80% of screen height: a 2000 px screen gives 1600.
        return (XPopupUtils.getScreenHeight(context)*.8f).toInt()
    }

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_payment
    }
}
