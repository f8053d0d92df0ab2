package com.quaranix.giggling.support

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quaranix.giggling.R
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Taps on the screens' own widgets, as a user makes them, for tests that walk through several screens. */
object Screens {
    private val lastTap = HashMap<View, Long>()

    /** A click the screens' 500 ms click throttle lets through (waits out the rest of it when needed). */
    fun tap(view: View) {
        lastTap[view]?.let { val wait = it + 510 - System.currentTimeMillis(); if (wait > 0) Thread.sleep(wait) }
        view.performClick()
        lastTap[view] = System.currentTimeMillis()
    }

    /** The text of the last toast: ToastUtil shows it in its own view. */
    fun toast(): String =
        ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.text_show)?.text?.toString().orEmpty()

    /** Chooses item [index] of the ActionSheetDialog shown last (e.g. "发布视频", or "相册" of a picker sheet). */
    fun sheet(index: Int) {
        val list = find(ShadowDialog.getLatestDialog().window!!.decorView, ListView::class.java)!!
        list.performItemClick(list.adapter.getView(index, null, list), index, index.toLong())
    }

    /** The popup (XPopup) of type [T] shown last over [activity]. */
    inline fun <reified T : View> popup(activity: Activity): T {
        val content = activity.findViewById<ViewGroup>(android.R.id.content)
        return (0 until content.childCount).map { content.getChildAt(it) }.filterIsInstance<T>().last()
    }

    /** Lays [rv] out tall enough for its rows and gives row [position]. */
    fun row(rv: RecyclerView, position: Int): View {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST))
        rv.layout(0, 0, 1080, rv.measuredHeight)
        return rv.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** The first view of [type] in [view]'s tree. */
    fun <T : View> find(view: View, type: Class<T>): T? {
        if (type.isInstance(view)) return type.cast(view)
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), type)?.let { return it }
        return null
    }
}
