package com.quaranix.giggling.utils

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

/**
 * The "暂无数据" view that lists show when they have no rows. Each call builds a new view, because
 * an adapter takes the view into its own layout.
 */
object EmptyViewUtils {
    const val EMPTY_TEXT = "暂无数据"

    /** Grey text for the light pages. */
    fun getEmptyView(context: Context): View {
        return build(context, Color.parseColor("#999999"))
    }

    /** Light text on a transparent background, for lists on a black page. */
    fun getBlackEmptyView(context: Context): View {
        return build(context, Color.parseColor("#B3FFFFFF"))
    }

    private fun build(context: Context, textColor: Int): View {
        val tv = TextView(context)
        tv.text = EMPTY_TEXT
        tv.textSize = 14f
        tv.setTextColor(textColor)
        tv.gravity = Gravity.CENTER
        val pad = (40 * context.resources.displayMetrics.density + 0.5f).toInt()
        tv.setPadding(0, pad, 0, pad)
        tv.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        return tv
    }
}
