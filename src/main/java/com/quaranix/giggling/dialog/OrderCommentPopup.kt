/*
 * Centred popup that collects a comment. The cancel button just dismisses, and the confirm button
 * dismisses and then passes the trimmed text to YesOnClickListenerNew.onYesClick.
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

class OrderCommentPopup(
    context: Context,
    private val listener: YesOnClickListenerNew,
) : CenterPopupView(context) {
    override fun onCreate() {
        super.onCreate()
        findViewById<TextView>(R.id.casoue_btn).click {
            dismiss()
        }
        findViewById<TextView>(R.id.yes_button).click {
            val comment = findViewById<EditText>(R.id.submit_editext).text
            // Whitespace-only input counts as empty: a toast is shown and the popup stays open.
            if (comment.trim().toString() == "") {
                ToastUtil.showToast(context, "评价内容不能为空")
            } else {
                dismiss()
                // The field is read again and trimmed, so the listener never receives leading or
                // trailing whitespace.
                listener.onYesClick(findViewById<EditText>(R.id.submit_editext).text.trim().toString())
            }
        }
    }

    override fun getImplLayoutId(): Int {
        return R.layout.layout_comment_dilog
    }

}
