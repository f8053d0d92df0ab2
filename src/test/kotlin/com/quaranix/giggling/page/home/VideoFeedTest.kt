/*
 * Exercises the full-screen video rows without a server: items are parsed from JSON with Gson and
 * passed to VideoListActivity through an intent, or placed in a hand-built RecyclerView that uses
 * the home feed adapter. After each step the main looper is idled by hand. A scroll that settles
 * is simulated by scrollToPosition followed by a direct onScrollStateChanged call with
 * SCROLL_STATE_IDLE. The checks read player states, row views and the position and player fields
 * the activity or fragment keeps.
 */
package com.quaranix.giggling.page.home

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.quaranix.giggling.R
import com.quaranix.giggling.entity.HomeVideoListEntity
import com.quaranix.giggling.view.EmptyControlVideo
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The full-screen video rows: home feed adapter and the video list screen, without the server. */
@RunWith(RobolectricTestRunner::class)
class VideoFeedTest {

    /**
     * Builds one feed item: fabulous_count is id+4, so id 2 shows "6"; only video_type "2" gets a
     * good object, any other type gets null and no goods row.
     */
    private fun video(id: Int, url: String = "http://127.0.0.1/v$id.mp4", type: String = "1") =
        Gson().fromJson(
            """{"id":"$id","url":"$url","cover_img":"","title":"title $id","user_name":"user$id",
               "user_headerimg":"","member_userId":"u$id","member_userid":"u$id","video_type":"$type",
               "fabulous_count":"${id + 4}","comment_count":"$id","is_fabulous":"1","is_collection":"1",
               "is_follow":"2","good":${if (type == "2") """{"id":"g$id","title":"goods $id","now_price":"9.90",
               "old_price":"12.00","good_info":[]}""" else "null"}}""",
            HomeVideoListEntity.Data::class.java
        )

    /**
     * Runs the tasks queued on Robolectric's main looper, which otherwise wait until idled.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * The !! throws if the row at that position is not currently laid out.
     */
    private fun row(rv: RecyclerView, position: Int): View = rv.findViewHolderForAdapterPosition(position)!!.itemView

    private fun player(rv: RecyclerView, position: Int) = row(rv, position).findViewById<EmptyControlVideo>(R.id.player)

    @Test
    fun leavingTheVideoListStopsItsWatchTimers() {
        // Timer threads are found by the "Timer-" prefix that java.util.Timer gives its threads by
        // default.
        fun timers() = Thread.getAllStackTraces().keys.filter { it.name.startsWith("Timer-") && it.isAlive }.toSet()
        val before = timers()
        val intent = Intent(org.robolectric.RuntimeEnvironment.getApplication(), VideoListActivity::class.java)
            .putExtra("data", arrayListOf(video(1), video(2))).putExtra("postion", 0)
        val controller = Robolectric.buildActivity(VideoListActivity::class.java, intent).setup()
        idle()
        // Only the timers that appeared after the activity started are tracked.
        val started = timers() - before
        assertFalse(started.isEmpty())
        controller.pause().stop().destroy()
        val end = System.currentTimeMillis() + 5000
        // Polls for up to five seconds, every 50 ms, because cancelled timer threads end on their
        // own schedule.
        while (started.any { it.isAlive } && System.currentTimeMillis() < end) Thread.sleep(50)
        assertTrue(started.none { it.isAlive })
    }

    @Test
    fun videoListPlaysTheOpenedRowBindsItAndPagesOn() {
        // Position 1 is the item of type "2", so the opened row shows goods.
        val data = arrayListOf(video(1), video(2, type = "2"), video(3))
        val intent = Intent(org.robolectric.RuntimeEnvironment.getApplication(), VideoListActivity::class.java)
            .putExtra("data", data).putExtra("postion", 1)
        val activity = Robolectric.buildActivity(VideoListActivity::class.java, intent).setup().get()
        idle()
        val rv = activity.findViewById<RecyclerView>(R.id.recommeend_rv)

        // The opened row plays and shows its item's fields.
        assertEquals(StandardGSYVideoPlayer.CURRENT_STATE_PLAYING, player(rv, 1).currentState)
        val opened = row(rv, 1)
        assertEquals(View.GONE, opened.findViewById<ImageView>(R.id.item_img_start).visibility)
        // The like count of item 2 is 2+4, and is_fabulous "1" marks it selected.
        assertEquals("6", opened.findViewById<TextView>(R.id.item_like).text.toString())
        assertTrue(opened.findViewById<TextView>(R.id.item_like).isSelected)
        assertEquals("取消", opened.findViewById<TextView>(R.id.item_collection).text.toString())
        // is_follow "2" leaves the attention button unselected.
        assertFalse(opened.findViewById<ImageView>(R.id.img_attention).isSelected)
        assertEquals("@user2", opened.findViewById<TextView>(R.id.item_name).text.toString())
        assertEquals(View.VISIBLE, opened.findViewById<View>(R.id.item_goods_layout).visibility)

        // A tap on the video pauses it, another resumes it.
        opened.findViewById<View>(R.id.item_play_layout).performClick()
        assertEquals(StandardGSYVideoPlayer.CURRENT_STATE_PAUSE, player(rv, 1).currentState)
        assertEquals(View.VISIBLE, opened.findViewById<ImageView>(R.id.item_img_start).visibility)
        Thread.sleep(600) // the click throttle
        opened.findViewById<View>(R.id.item_play_layout).performClick()
        assertEquals(StandardGSYVideoPlayer.CURRENT_STATE_PLAYING, player(rv, 1).currentState)

        // Settling on the next row plays it and stops the one before.
        rv.scrollToPosition(2)
        idle()
        // A new listener with a fresh VideoListHelper performs the settle logic that moves
        // playback and records oldPos.
        VideoListScrollListener(VideoListHelper(), activity).onScrollStateChanged(rv, RecyclerView.SCROLL_STATE_IDLE)
        assertEquals(2, activity.oldPos)
        assertEquals(StandardGSYVideoPlayer.CURRENT_STATE_PLAYING, player(rv, 2).currentState)
        // Item 3 is of type "1" with a null good, so its goods layout is hidden.
        assertEquals(View.GONE, row(rv, 2).findViewById<View>(R.id.item_goods_layout).visibility)
        // Row 1 may already be recycled after the scroll, so it is checked only while still bound.
        rv.findViewHolderForAdapterPosition(1)?.let {
            assertNotEquals(StandardGSYVideoPlayer.CURRENT_STATE_PLAYING,
                it.itemView.findViewById<EmptyControlVideo>(R.id.player).currentState)
        }
    }

    @Test
    fun homeFeedPlaysTheFirstRowAndSkipsARowThatCannotPlay() {
        // A plain Activity hosts the RecyclerView so the adapter can be tested outside its usual
        // screen.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val rv = RecyclerView(host)
        rv.layoutManager = LinearLayoutManager(host)
        host.setContentView(rv)
        val fragment = HomeVideoFragment()
        val adapter = homeVideoAdapter(fragment)
        // The fragment and adapter are linked both ways before items arrive, so the first bind can
        // register its player with the fragment.
        fragment.adapter = adapter
        rv.adapter = adapter
        initViewHelper().attachToRecyclerView(rv)
        // Item 2 has an empty url, so its row cannot play.
        adapter.setList(listOf(video(1), video(2, url = ""), video(3)))
        idle()

        // The first row starts by itself and becomes the fragment's player.
        assertFalse(fragment.isOnce)
        // nowPlayer is compared by identity with row 0's player view.
        assertSame(player(rv, 0), fragment.nowPlayer)
        assertEquals("http://127.0.0.1/v1.mp4", fragment.url)
        assertEquals(StandardGSYVideoPlayer.CURRENT_STATE_PLAYING, player(rv, 0).currentState)
        assertFalse(row(rv, 0).findViewById<ImageView>(R.id.item_attention).isSelected)

        // Settling on row 1 plays it; its video has no address, so it ends up in the error state
        // and a second later the feed moves on to row 2.
        rv.scrollToPosition(1)
        idle()
        scrollListener(initViewHelper(), fragment).onScrollStateChanged(rv, RecyclerView.SCROLL_STATE_IDLE)
        assertEquals(1, fragment.oldPos)
        assertSame(player(rv, 1), fragment.nowPlayer)
        assertEquals(StandardGSYVideoPlayer.CURRENT_STATE_ERROR, player(rv, 1).currentState)
        val lm = rv.layoutManager as LinearLayoutManager
        assertEquals(1, lm.findFirstVisibleItemPosition())
        // A real 1.5 s sleep covers the delay before the feed moves on; idle() then runs the
        // scroll it posted.
        Thread.sleep(1500)
        idle()
        assertEquals(2, lm.findFirstVisibleItemPosition())
    }
}
