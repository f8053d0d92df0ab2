/*
 * Collects a company's invoice details, checks them and posts them to the server as a new invoice
 * entry. Tapping the right title checks six text fields in a fixed order and stops at the first
 * empty one with a toast. When all are filled, it writes their trimmed values, plus the type taken
 * from the launching intent, into the shared map and calls addPiao. That call sends the map on an
 * IO thread and handles the reply on the main thread. On success it shows the server message,
 * returns RESULT_OK and closes; on error it passes the throwable to ErrorUtils.
 */
package com.quaranix.giggling.page.my

import android.annotation.SuppressLint
import android.graphics.Color
import android.text.TextUtils
import com.quaranix.giggling.R
import com.quaranix.giggling.base.BaseActivity
import com.quaranix.giggling.net.RetrofitClient
import com.quaranix.giggling.net.RxScheduler
import com.quaranix.giggling.utils.ToastUtil
import com.quaranix.giggling.utils.ext.click
import com.quaranix.giggling.view.ErrorUtils
import kotlinx.android.synthetic.main.activity_add_invoice.*

class AddInvoiceActivity : BaseActivity() {
    @SuppressLint("CheckResult")
    override fun initView() {
        rightTitle.setTextColor(Color.parseColor("#ee371f"))
        // If the intent has no "type" extra, getStringExtra gives null and Kotlin's toString turns
        // it into the text "null", which is then sent as the type.
        type = intent.getStringExtra("type").toString()
        rightTitle.click {
            // The emptiness checks use the untrimmed text, so a field of only spaces passes here
            // but is sent as an empty string after trim below.
            if (TextUtils.isEmpty(piao_name.text.toString())) {
                ToastUtil.showToast(this, "请填写公司名称")
                return@click
            }
            if (TextUtils.isEmpty(piao_address.text.toString())) {
                ToastUtil.showToast(this, "请填写地址")
                return@click
            }
            if (TextUtils.isEmpty(piao_phone.text.toString())) {
                ToastUtil.showToast(this, "请填写公司电话")
                return@click
            }
            if (TextUtils.isEmpty(piao_name_yinhang.text.toString())) {
                ToastUtil.showToast(this, "请填写开户银行")
                return@click
            }
            if (TextUtils.isEmpty(piao_number_yinhang.text.toString())) {
                ToastUtil.showToast(this, "请填写银行账户")
                return@click
            }
            if (TextUtils.isEmpty(piao_shuihao.text.toString())) {
                ToastUtil.showToast(this, "请填写税号")
                return@click
            }
            // The map is a field and each key is overwritten on every tap, so a repeated submit
            // sends the current field values rather than stale ones.
            map["app-key"] = "YOUR_APP_KEY"
            map["companyname"] = piao_name.text.trim().toString()
            map["company_addr"] = piao_address.text.trim().toString()
            map["phone"] = piao_phone.text.trim().toString()
            map["bank"] = piao_name_yinhang.text.trim().toString()
            map["bank_num"] = piao_number_yinhang.text.trim().toString()
            map["tax_num"] = piao_shuihao.text.trim().toString()
            map["type"] = type
            addPiao()
        }
    }

    // Must run only after the click handler has filled map, since it sends the map as it stands.
    fun addPiao() {
        compositeDisposable.add(
            RetrofitClient.getInstance().api.add_incoice(map)
                .compose(RxScheduler.Obs_io_main())
                .subscribe({ baseResponse ->
                    ToastUtil.showToast(this, baseResponse.msg)
                    // Success reports RESULT_OK to the launching screen before closing, and does
                    // not call hideLoading itself.
                    setResult(RESULT_OK)
                    finish()
                }, { throwable ->
                    ErrorUtils.chuliError(throwable, this)
                    // The error and completion callbacks both hide the loading indicator, so it is
                    // cleared however the request ends.
                    hideLoading()
                }) {
                    hideLoading()
                }
        )
    }

    override fun getContentView(): Int {
        return R.layout.activity_add_invoice
    }

    var type = ""
    val map = HashMap<String, Any>()
}
