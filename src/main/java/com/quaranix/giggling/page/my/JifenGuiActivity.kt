/*
 * Loads the points rule text from the server once when the screen opens and shows it in the
 * layout's text view, closing the loading indicator when the request completes or fails.
 */
package com.quaranix.giggling.page.my

import android.widget.TextView
import com.quaranix.giggling.R
import com.quaranix.giggling.base.BaseActivity
import com.quaranix.giggling.net.RetrofitClient
import com.quaranix.giggling.net.RxScheduler
import com.quaranix.giggling.view.ErrorUtils

//积分规则
class JifenGuiActivity : BaseActivity() {
    override fun initView() {
        getData()
    }
    override fun getContentView(): Int {
        return R.layout.activity_jifen_gui
    }
    fun getData(){
        showLoading(1)
        compositeDisposable.add(RetrofitClient.getInstance().api.scoreRule("asdaklsdfd")
                .compose(RxScheduler.Obs_io_main())
                .subscribe({
                    // The response's data field is shown as the text as it arrives, with no
                    // formatting.
                    findViewById<TextView>(R.id.text).setText(it.data)
                }, {
                    ErrorUtils.chuliError(it,this)
                    hideLoading()
                }, {
                    hideLoading()
                }))
    }
}
