// Stand-in for zhy's TagFlowLayout: not the library; written from this app's calls.
// A FlowLayout filled from its adapter, one view per item; a tap on a tag calls the tag click listener
// with that view, its position and this layout.
package com.zhy.view.flowlayout

import android.content.Context
import android.util.AttributeSet
import android.view.View

class TagFlowLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FlowLayout(context, attrs) {

    fun interface OnTagClickListener {
        fun onTagClick(view: View, position: Int, parent: FlowLayout): Boolean
    }

    private var onTagClickListener: OnTagClickListener? = null

    var adapter: TagAdapter<*>? = null
        set(value) {
            field = value
            removeAllViews()
            value?.let { fill(it) }
        }

    fun setOnTagClickListener(listener: OnTagClickListener?) {
        onTagClickListener = listener
    }

    private fun <T> fill(adapter: TagAdapter<T>) {
        for (position in 0 until adapter.count) {
            val view = adapter.getView(this, position, adapter.getItem(position))
            view.setOnClickListener { onTagClickListener?.onTagClick(view, position, this) }
            addView(view)
        }
    }
}
