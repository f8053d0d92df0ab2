package com.quaranix.giggling.support

import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.flyco.dialog.widget.ActionSheetDialog
import com.quaranix.giggling.R
import com.quaranix.giggling.page.MainActivity
import com.quaranix.giggling.page.my.MyFragment
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.util.WeakHashMap

/** What the wallet, points and task tests do: open the Me tab, tap past the click throttle, wait for toasts, read lists. */
object WalletScreens {
    private val lastTap = WeakHashMap<View, Long>()

    /** The main screen of the logged-in user with the Me tab open and its profile loaded. */
    fun mine(): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        Host.idle(Duration.ofMillis(200))
        tap(main.findViewById(R.id.mine))
        // The layout says "0" until the profile comes; the server answers money as "0.00".
        assertTrue(Host.idleUntil { main.findViewById<TextView>(R.id.user_money)?.text?.contains('.') == true })
        return main
    }

    /** The view [id] of the Me tab (the hidden Home tab has views of the same ids). */
    fun <T : View> MainActivity.mineView(id: Int): T =
        supportFragmentManager.fragments.single { it is MyFragment }.requireView().findViewById(id)

    /** Taps [view], waiting first if the screens' 500 ms click throttle (utils.ext.click) would drop it. */
    fun tap(view: View) {
        val wait = (lastTap[view] ?: 0L) + 510 - System.currentTimeMillis()
        if (wait > 0) Thread.sleep(wait)
        view.performClick()
        lastTap[view] = System.currentTimeMillis() // not before: the screen takes its time inside the click
        Host.idle(Duration.ofMillis(10))
    }

    /** Waits until some toast of this test (ToastUtil shows them in its own view) says [text]. */
    fun awaitToast(text: String) =
        assertTrue("no toast \"$text\"", Host.idleUntil { ShadowToast.showedCustomToast(text, R.id.text_show) })

    /** The rows a list screen's adapter holds. */
    @Suppress("UNCHECKED_CAST")
    fun <T> rows(list: RecyclerView): List<T> = (list.adapter as BaseQuickAdapter<T, *>).data

    /** The bound row [position] of [list], laid out as on a phone screen. */
    fun row(list: RecyclerView, position: Int): View {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** The text of [id] in the bound row [position] of [list]. */
    fun rowText(list: RecyclerView, position: Int, id: Int): String = row(list, position).findViewById<TextView>(id).text.toString()

    /** Chooses [item] in the action sheet (FlycoDialog) the screen showed last. */
    fun chooseInSheet(item: String) {
        val list = (ShadowDialog.getLatestDialog() as ActionSheetDialog).findViewById<ViewGroup>(android.R.id.content)
            .let { findList(it)!! }
        val position = (0 until list.adapter.count).first { list.adapter.getItem(it) == item }
        list.performItemClick(list.adapter.getView(position, null, list), position, position.toLong())
        Host.idle(Duration.ofMillis(10))
    }

    private fun findList(view: View): ListView? = when (view) {
        is ListView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findList(view.getChildAt(it)) }
        else -> null
    }
}
