/*
 * Withdrawal screen that takes the available balance as text from the "money" extra and checks the
 * amount typed against a minimum of 0.1 and that balance. The text listener only recolours the
 * input and changes the hint label; it does not block anything. The submit button repeats the same
 * checks before calling ali_withdrawal. On success it shows the server message, posts
 * Global.REFRESH_MY on RxBus and finishes.
 */
package com.quaranix.giggling.page.my

import android.graphics.Color
import android.text.Editable
import android.text.TextUtils
import android.widget.EditText
import android.widget.TextView
import com.blankj.rxbus.RxBus
import com.quaranix.giggling.R
import com.quaranix.giggling.base.BaseActivity
import com.quaranix.giggling.config.Global
import com.quaranix.giggling.net.RetrofitClient
import com.quaranix.giggling.net.RxScheduler
import com.quaranix.giggling.utils.EditextUtils
import com.quaranix.giggling.utils.ToastUtil
import com.quaranix.giggling.utils.ext.click
import com.quaranix.giggling.view.ErrorUtils

class TiXianActivity : BaseActivity() {

    override fun getContentView() = R.layout.activity_ti_xian
    var money = ""
    override fun initView() {
        money = intent.getStringExtra("money").toString()
        findViewById<TextView>(R.id.can_use_money).text = "可用余额:¥$money"
        EditextUtils.editextTwo(
            findViewById<EditText>(R.id.editText_tx_money),
            object : EditextUtils.MyEditextCengeListener {
                override fun afterEditextChenger(edit: Editable?) {
                    // Clearing the field restores the balance label.
                    if (edit.toString().equals("")) {
                        findViewById<TextView>(R.id.can_use_money)
                            .setText("可用余额:¥$money")
                        findViewById<TextView>(R.id.dao_money).setText("")
                    } else if (edit.toString().equals("0") || edit.toString()
                            .equals("0.") || edit.toString().equals(".")
                    ) {
                        findViewById<EditText>(R.id.editText_tx_money).setTextColor(Color.BLACK)
                        findViewById<TextView>(R.id.can_use_money)
                            .setText("可用余额:¥$money")
                        findViewById<TextView>(R.id.dao_money).setText("")
                    } else {
                        // For example, "0.05" parses to 0.05, which is below 0.1, so the
                        // minimum-amount warning replaces the balance label.
                        if (edit.toString().toDouble() < 0.1) {
                            findViewById<EditText>(R.id.editText_tx_money).setTextColor(Color.BLACK)
                            findViewById<TextView>(R.id.can_use_money)
                                .setText("低于最低提现金额")
                            findViewById<TextView>(R.id.dao_money).setText("")
                        } else if (edit.toString().toDouble() > money.toDouble()) {
                            findViewById<EditText>(R.id.editText_tx_money).setTextColor(Color.RED)
                            findViewById<TextView>(R.id.dao_money).setText("")
                            findViewById<TextView>(R.id.can_use_money)
                                .setText("提现金额超过可用余额")
                        } else {
                            findViewById<EditText>(R.id.editText_tx_money).setTextColor(Color.BLACK)
                            findViewById<TextView>(R.id.can_use_money)
                                .setText("可用余额:¥$money")
                            // The dao_money label is cleared in every branch.
                            findViewById<TextView>(R.id.dao_money).setText("")
                        }

                    }

                }
            })
        initClick()
    }

    private fun initClick() {
        findViewById<TextView>(R.id.all_tx).click {
            // Fills the input with the full balance text, so the amount can be up to money.
            findViewById<EditText>(R.id.editText_tx_money).setText(money)
        }
        findViewById<TextView>(R.id.btnSubmit).click {
            val txMoney = findViewById<EditText>(R.id.editText_tx_money).text.toString()
            if (TextUtils.isEmpty(txMoney.trim())) {
                ToastUtil.showToast(this, "请输入提现金额")
                return@click
            }
            val moneynum = findViewById<EditText>(R.id.editText_tx_money).text.toString()
            // The text listener only changes labels, so the minimum and balance limits are
            // enforced again here before any request.
            if (moneynum.trim().toDouble() < 0.1) {
                ToastUtil.showToast(this, "低于最低提现额")
                return@click
            }
            if (moneynum.trim().toDouble() > money.toDouble()) {
                ToastUtil.showToast(this, "账户余额不足")
                return@click
            }

            // The loading indicator stays up until the error or completion callback hides it.
            showLoading(1)
            compositeDisposable.add(
                RetrofitClient.getInstance().api.ali_withdrawal(
                    "YOUR_APP_KEY",
                    findViewById<EditText>(R.id.editText_tx_money).text.toString().trim()
                )
                    .compose(RxScheduler.Obs_io_main())
                    .subscribe({ t ->
                        ToastUtil.showToast(this, t.msg)
                        // Posts an empty payload under REFRESH_MY so subscribers to that tag can
                        // reload account data before this screen closes.
                        RxBus.getDefault().post("",Global.REFRESH_MY)
                        finish()
                    }, { e ->
                        ErrorUtils.chuliError(e, this)
                        hideLoading()
                    }, {
                        hideLoading()
                    })
            )
        }
    }

}
