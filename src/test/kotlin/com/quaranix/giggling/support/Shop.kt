package com.quaranix.giggling.support

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.lxj.xpopup.core.BasePopupView
import com.quaranix.giggling.R
import com.quaranix.giggling.dialog.HintDialog
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubserver.Goods
import stubserver.Spec
import stubserver.User
import stubserver.Video

/** The shop's part for tests: product videos in the stand-in, taps, toasts, popups and results. */
object Shop {
    val store get() = TestServer.start().store

    /** A new seller's product video "<title>" at 20.00 (was 30.00) with specs "small" (+0.00) and "large" (+5.50). */
    fun product(title: String = "goods", smallStock: Int = 5, largeStock: Int = 3): Triple<Video, Goods, List<Spec>> =
        synchronized(store) {
            val seller = Accounts.user("seller")
            val v = store.videos.add(seller, "2", title, "video/cover3.png", "video/video3.mp4")
            val g = store.videos.addGoods(v, title, "30.00", "20.00")
            g.descript = "$title description"
            val specs = listOf(store.videos.addSpec(g, "small", "0.00", smallStock), store.videos.addSpec(g, "large", "5.50", largeStock))
            Triple(v, g, specs)
        }

    /** A logged-in buyer, with an address "home" (the default) when [withAddress]. */
    fun buyer(withAddress: Boolean = true): User = Accounts.user("buyer").also { u ->
        Accounts.logIn(u)
        if (withAddress) synchronized(store) { store.shop.addAddress(u, "Li Lei", "13800000000", "1 Road", true) }
    }

    /** Clicks [view] as a user does; the app's 500 ms click throttle is reset first. */
    fun tap(view: View) {
        view.setTag(1123460103, 0L)
        view.performClick()
        Host.idle(java.time.Duration.ofMillis(10))
    }

    fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()
    fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /** The text of the latest toast (ToastUtil shows it in a custom view). */
    fun toast(): String = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.text_show)?.text?.toString().orEmpty()

    fun clearToast() = ShadowToast.reset()

    /** The popup of type [T] shown on [activity], if any. */
    inline fun <reified T : BasePopupView> popup(activity: Activity): T? =
        activity.findViewById<ViewGroup>(android.R.id.content).let { c -> (0 until c.childCount).map(c::getChildAt).filterIsInstance<T>().lastOrNull() }

    /** Confirms the HintDialog [activity] shows. */
    fun confirm(activity: FragmentActivity) {
        Host.idle(java.time.Duration.ofMillis(10))
        val hint = activity.supportFragmentManager.fragments.filterIsInstance<HintDialog>().last()
        tap(hint.requireView().findViewById(R.id.ok_btn))
    }

    /** The rows a BRVAH list holds (its item count also counts an empty view). */
    fun count(list: RecyclerView): Int = (list.adapter as? BaseQuickAdapter<*, *>)?.data?.size ?: 0

    /** Row [position] of [list], laid out. */
    fun row(list: RecyclerView, position: Int): View {
        list.measure(0, 0)
        list.layout(0, 0, 1080, 5000)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** The intent [activity] started next (not started here). */
    fun started(): Intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity ?: error("nothing started")

    /** Hands the result [from] finished with to [to], which started it for a result. */
    fun deliver(from: Activity, to: Activity) {
        val started = shadowOf(to).nextStartedActivityForResult ?: error("nothing started for a result")
        shadowOf(to).receiveResult(started.intent, shadowOf(from).resultCode, shadowOf(from).resultIntent)
    }
}
