/*
 * Edits a single user field: the toolbar title comes from the "hint" extra and the starting text
 * from "content". Tapping the right title stores the edited text under the key named by the
 * "params" extra, adds the app key, and sends the map through edit_user_save. On success it shows
 * the server message, posts Global.REFRESH_MY on RxBus and finishes.
 */
package com.quaranix.giggling.page.my

import android.graphics.Color
import android.widget.EditText
import android.widget.TextView
import com.blankj.rxbus.RxBus
import com.quaranix.giggling.R
import com.quaranix.giggling.base.BaseActivity
import com.quaranix.giggling.config.Global
import com.quaranix.giggling.net.RetrofitClient
import com.quaranix.giggling.net.RxScheduler
import com.quaranix.giggling.utils.ToastUtil
import com.quaranix.giggling.utils.ext.click
import com.quaranix.giggling.view.ErrorUtils

class UserInfoEditActivity : BaseActivity() {

    /**
     * The request body lives for the whole activity, so repeated taps overwrite the same two keys
     * instead of adding new ones.
     */
    val map = HashMap<String, Any>()
    override fun getContentView() = R.layout.activity_user_info_edit
    override fun initView() {
        findViewById<TextView>(R.id.rightTitle).setTextColor(Color.parseColor("#ee371f"))
        findViewById<TextView>(R.id.toolbarTitle).text = intent.getStringExtra("hint").toString()
        findViewById<EditText>(R.id.infoEdit).setText(intent.getStringExtra("content").toString())
        // The edited field's request key comes from the "params" extra
        findViewById<TextView>(R.id.rightTitle).click {
            map[intent.getStringExtra("params").toString()] =
                findViewById<EditText>(R.id.infoEdit).text.toString()
            map["app-key"] = "YOUR_APP_KEY"
            submit()
        }

    }

    /**
     * Sends the current map; the error and completion callbacks both call hideLoading.
     */
    fun submit() {
        compositeDisposable.add(
            RetrofitClient.getInstance().api.edit_user_save(map)
                .compose(RxScheduler.Obs_io_main())
                .subscribe({ t ->
                    ToastUtil.showToast(this, t.msg)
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
