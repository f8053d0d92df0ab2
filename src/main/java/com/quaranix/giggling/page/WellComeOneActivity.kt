/*
 * Waits one second on a background thread, then reads the "isYueDu" preference. If it is set, the
 * activity goes straight to StartActivity; otherwise it shows a consent popup. Accepting the popup
 * stores the flag, posts an "initEnd" event on RxBus and moves on. Refusing opens a confirmation
 * dialog whose OK button closes the activity.
 */
package com.quaranix.giggling.page

import com.blankj.rxbus.RxBus
import com.luck.picture.lib.tools.SPUtils
import com.lxj.xpopup.XPopup
import com.quaranix.giggling.R
import com.quaranix.giggling.base.BaseActivity
import com.quaranix.giggling.dialog.HintDialog
import com.quaranix.giggling.dialog.XiYiPopup
import com.quaranix.giggling.listener.OnClickListenerNew
import kotlin.concurrent.thread
import org.jetbrains.anko.startActivity

/**
 * app开始启动页
 */
class WellComeOneActivity : BaseActivity() {
    override fun initView() {
        thread {
            // The second's wait runs on this thread; the main thread stays free meanwhile.
            Thread.sleep(1000)
            // Starting activities and showing popups belong on the main thread, so the decision is
            // posted back to it.
            runOnUiThread {
                if (SPUtils.getInstance().getBoolean("isYueDu")) {
                    startActivity<StartActivity>()
                    finish()
                } else {
                    val popup = XiYiPopup(this@WellComeOneActivity, object : OnClickListenerNew {
                        override fun onYesClick(text: String?) {
                            // The flag is saved before leaving, so later launches skip the popup
                            // and go straight to StartActivity.
                            SPUtils.getInstance().put("isYueDu", true)
                            RxBus.getDefault().post("", "initEnd")
                            startActivity<StartActivity>()
                            finish()
                        }

                        override fun onNoClick() {
                            // Only the OK button is handled here: it dismisses the dialog and
                            // finishes this activity.
                            HintDialog(object : HintDialog.BtnClickListener {
                                override fun okBtn(dialog: HintDialog) {
                                    dialog.dismiss()
                                    finish()
                                }
                            }, "温馨提示", "不同意将无法使用咯咯短视频APP，是否确认关闭？", null)
                                    .show(supportFragmentManager, "")
                        }

                    })
                    // Back presses and outside taps cannot dismiss the popup, so the user must
                    // choose one of its two buttons to go on.
                    XPopup.Builder(this@WellComeOneActivity)
                        .dismissOnBackPressed(false)
                        .dismissOnTouchOutside(false)
                        .asCustom(popup).show()

                }
            }
        }
    }

    override fun getContentView(): Int {
        return R.layout.activity_well_come_one
    }
}
