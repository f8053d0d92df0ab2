// Stand-in for FlycoDialog's ActionSheetDialog: not the library; written from this app's calls.
// A dialog at the bottom of the screen: an optional title, the items as a list, and a cancel row. A tap on
// an item calls the listener with its index; the caller dismisses.
package com.flyco.dialog.widget

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import com.flyco.dialog.listener.OnOperItemClickL

/**
 * animateView is never used in this stub; in FlycoDialog, bottom dialogs use it to animate the
 * view behind the sheet as the sheet opens.
 */
class ActionSheetDialog(context: Context, private val items: Array<String>, animateView: View?) : Dialog(context) {
    private var title = "提示"
    private var titleTextSizeSp = 14.5f
    private var itemTextSizeSp = 17.5f
    private var listener: OnOperItemClickL? = null

    fun title(title: String) = apply { this.title = title }
    fun titleTextSize_SP(size: Float) = apply { titleTextSizeSp = size }
    fun itemTextSize(size: Float) = apply { itemTextSizeSp = size }
    fun setOnOperItemClickL(listener: OnOperItemClickL?) {
        this.listener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val dp = context.resources.displayMetrics.density
        val pad = (12 * dp).toInt()
        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        root.setBackgroundColor(Color.WHITE)

        val titleView = TextView(context)
        titleView.text = title
        titleView.gravity = Gravity.CENTER
        titleView.setTextColor(Color.GRAY)
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleTextSizeSp)
        titleView.setPadding(pad, pad, pad, pad)
        root.addView(titleView)

        val list = ListView(context)
        list.adapter = object : ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, items) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val view = super.getView(position, convertView, parent) as TextView
                view.gravity = Gravity.CENTER
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, itemTextSizeSp)
                return view
            }
        }
        list.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
            listener?.onOperItemClick(parent, view, position, id)
        }
        root.addView(list)

        val cancel = TextView(context)
        cancel.text = "取消"
        cancel.gravity = Gravity.CENTER
        cancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, itemTextSizeSp)
        cancel.setPadding(pad, pad, pad, pad)
        cancel.setOnClickListener { dismiss() }
        root.addView(cancel)

        setContentView(root)
        // The sheet just appears at the bottom of the window, with no enter or exit animation in
        // this stub; FlycoDialog's bottom dialogs slide the sheet in from the bottom edge by
        // default.
        window?.let {
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            it.setGravity(Gravity.BOTTOM)
            it.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }
}
