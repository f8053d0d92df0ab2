package com.quaranix.giggling.support

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.quaranix.giggling.R
import com.quaranix.giggling.page.MainActivity
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowToast
import stubserver.Store
import stubserver.User
import stubserver.Video
import java.time.Duration
import java.util.WeakHashMap

/** What the follow, message and profile tests do: open a tab of the main screen, tap, wait for toasts and rows. */
object SocialScreens {
    private val lastTap = WeakHashMap<View, Long>()

    val store: Store get() = TestServer.start().store

    /** Runs [block] on the stand-in's state under its lock. */
    fun <T> locked(block: Store.() -> T): T = store.let { synchronized(it) { it.block() } }

    /** A shown life video by [author]. */
    fun video(author: User, title: String): Video = locked { videos.add(author, "1", title, "video/cover1.png", "video/video1.mp4") }

    /** The main screen of the logged-in user with tab [tab] (R.id.attention, message or mine) open; gives its fragment. */
    fun tab(tab: Int): Pair<MainActivity, Fragment> {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        Host.idle(Duration.ofMillis(200))
        tap(main.findViewById(tab))
        return main to main.supportFragmentManager.fragments.single { it.isVisible }
    }

    /** The page [position] of the ViewPager in [parent]'s view, once selected. */
    fun page(parent: Fragment, position: Int): Fragment {
        val pager = parent.requireView().findViewById<ViewPager>(R.id.view_pager)
        pager.currentItem = position
        Host.idle(Duration.ofMillis(50))
        return parent.childFragmentManager.findFragmentByTag("android:switcher:${R.id.view_pager}:$position")!!
    }

    /** Taps [view], waiting first if the screens' 500 ms click throttle (utils.ext.click) would drop it. */
    fun tap(view: View) {
        val wait = (lastTap[view] ?: 0L) + 520 - System.currentTimeMillis()
        if (wait > 0) Thread.sleep(wait)
        lastTap[view] = System.currentTimeMillis()
        view.performClick()
        Host.idle(Duration.ofMillis(10))
    }

    /** Waits until some toast (ToastUtil shows them in its own view) says [text]. */
    fun awaitToast(text: String) =
        assertTrue("no toast \"$text\"", Host.idleUntil { ShadowToast.showedCustomToast(text, R.id.text_show) })

    /** The rows [list]'s adapter holds, once [count] of them are there. */
    @Suppress("UNCHECKED_CAST")
    fun <T> rows(list: RecyclerView, count: Int): List<T> {
        val data = { (list.adapter as BaseQuickAdapter<T, *>).data }
        assertTrue("expected $count rows, have ${data().size}", Host.idleUntil { data().size == count })
        return data()
    }

    /** The bound row [position] of [list], laid out as on a phone screen. */
    fun row(list: RecyclerView, position: Int): View {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    fun text(root: View, id: Int): String = root.findViewById<TextView>(id).text.toString()
}
