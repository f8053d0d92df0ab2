/*
 * Shows a centred, non-cancelable hint dialog with a title, a message and one or two buttons,
 * wired to callbacks passed through one of two secondary constructors. The constructors store
 * texts and listeners in fields. initView copies the non-empty texts into the layout and attaches
 * the click handlers, and onStart sizes the window. The cancel button reports to BtnClickListener2
 * and then dismisses. The ok button notifies whichever listener is set and leaves dismissing to
 * it.
 */
package com.quaranix.giggling.dialog

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.WindowManager
import android.widget.TextView
import com.quaranix.giggling.R
import com.quaranix.giggling.base.BaseDialog
import com.quaranix.giggling.utils.ext.click

class HintDialog() : BaseDialog() {


    /**
     * At most one of the two listeners is set, depending on which constructor was used; with the
     * no-arg constructor both stay null.
     */
    private var listener: BtnClickListener? = null
    private var listener2: BtnClickListener2? = null
    private var title = ""
    private var content = ""
    private var ok_title = ""
    private var cancle_title = ""


    @SuppressLint("ValidFragment")
    constructor(
        listener: BtnClickListener,
        title: String?,
        content: String?,
        ok_title: String?
    ) : this() {
        this.listener = listener
        this.title = title ?: ""
        this.content = content ?: ""
        this.ok_title = ok_title ?: ""
    }
    @SuppressLint("ValidFragment")
    constructor(
        listener: BtnClickListener2,
        title: String?,
        content: String?,
        ok_title: String?,
        cancle_title: String?
    ) : this() {
        this.listener2 = listener
        this.title = title ?: ""
        this.content = content ?: ""
        this.ok_title = ok_title ?: ""
        this.cancle_title = cancle_title ?: ""
    }


    override fun onStart() {
        super.onStart()
        // Back presses and outside touches won't close it, so closing happens through dismiss
        // calls such as the one in the cancel handler.
        setCancelable(false)
        val dialog = dialog!!
        val window = dialog.window
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.setDimAmount(0.4f)
        //自定义的宽度设置
        val metrics = DisplayMetrics()
        activity?.windowManager
            ?.defaultDisplay
            ?.getMetrics(metrics)
        val params: WindowManager.LayoutParams? = window?.attributes
        params?.gravity = Gravity.CENTER
        // Width is 77% of the display width, truncated: 1080 px gives 831.
        params?.width = (metrics.widthPixels * 0.77).toInt()
        params?.height = WindowManager.LayoutParams.WRAP_CONTENT
        window?.attributes = params
    }

    override val contentView: Int
        get() = R.layout.dialog_hint


    override fun initView() {
        super.initView()
        // An empty field, which comes from a null or empty argument, keeps the layout's own text.
        if (title != "") {
            view!!.findViewById<TextView>(R.id.title_tv).text = title
        }
        if (content != "") {
            view!!.findViewById<TextView>(R.id.content_tv).text = content
        }
        if (ok_title != "") {
            view!!.findViewById<TextView>(R.id.ok_btn).text = ok_title
        }
        if (cancle_title != "") {
            view!!.findViewById<TextView>(R.id.cancel_btn).text = cancle_title
        }

        view!!.findViewById<TextView>(R.id.cancel_btn).click {
            listener2?.cancelBtn(this)
            dismiss()
        }

        // This handler does not dismiss, so a caller's okBtn must close the dialog itself.
        view!!.findViewById<TextView>(R.id.ok_btn).click {
            listener?.okBtn(this)
            listener2?.okBtn(this)
        }
    }

    interface BtnClickListener {
        fun okBtn(dialog: HintDialog)
    }

    interface BtnClickListener2 {
        fun okBtn(dialog: HintDialog)
        fun cancelBtn(dialog: HintDialog)
    }


}
