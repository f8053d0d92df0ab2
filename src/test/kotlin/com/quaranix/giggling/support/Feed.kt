package com.quaranix.giggling.support

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.quaranix.giggling.R
import com.quaranix.giggling.entity.HomeVideoListEntity
import com.quaranix.giggling.page.MainActivity
import com.quaranix.giggling.page.home.HomeVideoFragment
import org.robolectric.Robolectric
import stubserver.User
import stubserver.Video
import java.time.Duration

/** The video feed as the main screen shows it, and authors with videos on the server stand-in. */
object Feed {
    private val store get() = TestServer.start().store

    /** A new author with [count] plain videos (the newest of the stand-in, the last one first in the feed). */
    fun author(count: Int, name: String = "author"): Pair<User, List<Video>> {
        val user = Accounts.user(name)
        val videos = synchronized(store) {
            (1..count).map { store.videos.add(user, "1", "$name video $it", "video/cover1.png", "video/video1.mp4") }
        }
        return user to videos
    }

    /** The main screen as the splash opens it, once its feed has rows. */
    fun main(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { main ->
        Host.idleUntil { (rv(main).adapter?.itemCount ?: 0) > 0 }
    }

    fun fragment(activity: FragmentActivity): HomeVideoFragment = find(activity.supportFragmentManager)!!

    private fun find(fm: FragmentManager): HomeVideoFragment? {
        for (f: Fragment in fm.fragments) (f as? HomeVideoFragment ?: find(f.childFragmentManager))?.let { return it }
        return null
    }

    fun rv(activity: Activity): RecyclerView = activity.findViewById(R.id.recommeend_rv)

    @Suppress("UNCHECKED_CAST")
    fun rows(rv: RecyclerView): List<HomeVideoListEntity.Data> =
        (rv.adapter as BaseQuickAdapter<HomeVideoListEntity.Data, *>).data

    /** The row at [position], scrolled to and laid out. */
    fun row(rv: RecyclerView, position: Int): View {
        rv.scrollToPosition(position)
        Host.idle(Duration.ofMillis(10))
        return rv.findViewHolderForAdapterPosition(position)!!.itemView
    }

    fun text(row: View, id: Int): String = row.findViewById<TextView>(id).text.toString()

    /** Taps [view] past the app's 500 ms guard against double taps, then lets the answer arrive until [done]. */
    fun tap(view: View, done: () -> Boolean = { true }): Boolean {
        Thread.sleep(510)
        view.performClick()
        return Host.idleUntil(done)
    }

    /** The popup of type [T] shown over [activity]'s content, if any. */
    inline fun <reified T : View> popup(activity: Activity): T? =
        activity.findViewById<ViewGroup>(android.R.id.content).let { c -> (0 until c.childCount).map(c::getChildAt) }
            .filterIsInstance<T>().lastOrNull()
}
