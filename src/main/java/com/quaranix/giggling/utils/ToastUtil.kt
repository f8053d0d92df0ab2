/*
 * Shows one centred toast at a time with a custom layout, keeping the last toast and its text in
 * shared fields so that a repeat of a message still on screen is dropped. showToast checks for
 * that repeat first, then ignores a null context or a null or empty message. cancelToast hides
 * only the most recent toast.
 */
package com.quaranix.giggling.utils

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.quaranix.giggling.R

object ToastUtil {
    var toast: Toast? = null
    var showWord = ""

    fun showToast(
        context: Context?,
        message: String?
    ) {
        if (isSameToastShow(message)) return
        if (context != null) {
            if (message != null) {
                if (message.isNotEmpty()) {
                    showWord = message
                    // The text is left empty here because the inflated view below replaces the
                    // default view and carries the message.
                    toast = Toast.makeText(context, "", Toast.LENGTH_SHORT)
                    if (toast != null) toast!!.setGravity(Gravity.CENTER, 0, 0)
                    val toastView: View = LayoutInflater.from(context).inflate(R.layout.toast_layout, null, false)
                    val textView = toastView.findViewById<TextView>(R.id.text_show)
                    textView?.text = showWord
                    if (toast != null) toast!!.view = toastView
                    if (toast != null) toast!!.show()
                }
            }
        }
    }


    fun isSameToastShow(message: String?): Boolean {
        return if (toast == null) {
            false
        } else {
            val view = toast!!.view
            val shown = (view != null) && view.isShown
            shown && showWord == message
        }
    }

    fun cancelToast() {
        if (toast != null) toast!!.cancel()
    }
}
