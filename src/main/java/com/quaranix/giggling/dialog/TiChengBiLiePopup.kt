/*
 * Centered dialog that asks for a commission ratio. Cancel only closes it. Confirm closes it and
 * passes the typed text to the listener, or shows a toast and stays open if the field is empty.
 */
package com.quaranix.giggling.dialog

import android.content.Context
import android.widget.EditText
import android.widget.TextView
import com.lxj.xpopup.core.CenterPopupView
import com.quaranix.giggling.R
import com.quaranix.giggling.listener.YesOnClickListenerNew
import com.quaranix.giggling.utils.ToastUtil
import com.quaranix.giggling.utils.ext.click

class TiChengBiLiePopup(context: Context,private val listener: YesOnClickListenerNew) : CenterPopupView(context) {

    override fun onCreate() {
        super.onCreate()
        findViewById<TextView>(R.id.cansule).click {
            dismiss()
        }
        findViewById<TextView>(R.id.yes).click {
            // Only an exactly empty field is rejected; the text is passed on as typed, with no
            // trimming or number parsing.
            if (findViewById<EditText>(R.id.editText_bilie).text.toString()==""){
                ToastUtil.showToast(context,"提成比列不能为空")
            }else{
                dismiss()
                listener.onYesClick(findViewById<EditText>(R.id.editText_bilie).text.toString())
            }
        }
    }

    override fun getImplLayoutId(): Int {
        return R.layout.bi_lie_popup_layout
    }
}
