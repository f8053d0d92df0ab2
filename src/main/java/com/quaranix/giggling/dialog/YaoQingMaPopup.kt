/*
 * Centered dialog that asks for an invitation code. Cancel closes it. Confirm rejects empty input
 * with a toast, and otherwise closes the dialog and passes the entered text to the listener.
 */
package com.quaranix.giggling.dialog

import android.content.Context
import com.lxj.xpopup.core.CenterPopupView
import com.quaranix.giggling.R
import com.quaranix.giggling.listener.YesOnClickListenerNew
import com.quaranix.giggling.utils.ToastUtil
import com.quaranix.giggling.utils.ext.click
import kotlinx.android.synthetic.main.yao_qing_popup_layout.view.*

class YaoQingMaPopup(context: Context, private val listener: YesOnClickListenerNew) :
    CenterPopupView(context) {


    override fun getImplLayoutId(): Int {
        return R.layout.yao_qing_popup_layout
    }

    override fun onCreate() {
        super.onCreate()

        cansule.click {
            dismiss()
        }
        yes.click {
            // Only exactly empty text is blocked, so whitespace-only input passes.
            if (titlet.text.toString() == "") {
                ToastUtil.showToast(context, "邀请码不能为空")
            } else {
                // The dialog is dismissed before the listener runs.
                dismiss()
                listener.onYesClick(titlet.text.toString())
            }

        }
    }


}
