/*
 * Centered consent dialog whose text gets one clickable range that opens AboutDetailActivity, with
 * two buttons that report the user's choice to the listener.
 */
package com.quaranix.giggling.dialog

import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import com.lxj.xpopup.core.CenterPopupView
import com.quaranix.giggling.R
import com.quaranix.giggling.listener.OnClickListenerNew
import com.quaranix.giggling.page.my.AboutDetailActivity
import com.quaranix.giggling.utils.ext.click
import kotlinx.android.synthetic.main.xie_yi_popup_layout.view.*
import org.jetbrains.anko.startActivity

class XiYiPopup(context: Context, val listener: OnClickListenerNew) : CenterPopupView(context) {


    override fun getImplLayoutId(): Int {
        return R.layout.xie_yi_popup_layout
    }

    override fun onCreate() {
        super.onCreate()
        val clickableSpan: ClickableSpan = object : ClickableSpan() {

            override fun onClick(widget: View) {
                // The string is passed as the extra under the key "name".
                context.startActivity<AboutDetailActivity>("name" to "隐私协议")
            }

            override fun updateDrawState(paint: TextPaint) {
                paint.color = Color.BLUE
                paint.isUnderlineText = false
            }
        }
        val builder = SpannableStringBuilder(xieyi_tv.text)
        // The span covers characters 64 up to 70 of the layout text, so that text must be at least
        // 70 characters long or setSpan throws. With exclusive flags, text inserted at either edge
        // stays outside the link.
        builder.setSpan(clickableSpan, 64, 70, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Without LinkMovementMethod, taps on the span are not delivered to onClick.
        xieyi_tv.movementMethod = LinkMovementMethod.getInstance()
        xieyi_tv.text = builder
        // A transparent highlight keeps a pressed link from drawing a background.
        xieyi_tv.highlightColor = Color.parseColor("#00000000")

        // Cancel only notifies the listener and leaves the dialog open. Accept, below, sends null
        // and then dismisses.
        cancel.click {
            listener.onNoClick()
        }
        yes.click {
            listener.onYesClick(null)
            dismiss()
        }
    }


}
