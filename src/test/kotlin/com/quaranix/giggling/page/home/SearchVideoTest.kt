/*
 * Drives the video search screen, opened from the home feed's search icon, against the test
 * server's store. publish seeds a new author's videos whose titles start with a per-instance word,
 * so searching for that word picks out this test's videos from whatever else the store holds;
 * titles() strips the word again for comparison. The tests apply the keyword, the type tab, the
 * industry picker (returned as an activity result) and the hot-city picker, page through results,
 * and check that a result opens the video list with the current results and position.
 */
package com.quaranix.giggling.page.home

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quaranix.giggling.R
import com.quaranix.giggling.citypicker.CityPicker
import com.quaranix.giggling.citypicker.CityPickerDialogFragment
import com.quaranix.giggling.entity.HangYeEntity
import com.quaranix.giggling.entity.HomeVideoListEntity
import com.quaranix.giggling.page.MainActivity
import com.quaranix.giggling.page.my.SuoShuHangYeActivity
import com.quaranix.giggling.support.Accounts
import com.quaranix.giggling.support.Host
import com.quaranix.giggling.support.Host.idleUntil
import com.quaranix.giggling.support.Screens.row
import com.quaranix.giggling.support.Screens.tap
import com.quaranix.giggling.support.TestServer
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.Video
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SearchVideoTest {
    private val store = TestServer.start().store
    /**
     * "搜" followed by the last six digits of nanoTime at most, so each instance searches for its
     * own word.
     */
    private val word = "搜${System.nanoTime() % 1_000_000}"

    /** Videos of a new author whose titles hold [word]: (type, title, industry, area), in publishing order. */
    private fun publish(vararg videos: List<Any>): List<Video> = synchronized(store) {
        val author = Accounts.user("author")
        videos.map { (type, title, industry, area) ->
            store.videos.add(author, type as String, "$word $title", "video/cover1.png", "video/video1.mp4").also {
                it.industryId = industry as String
                it.araeId = area as Int
                if (type == "2") store.videos.addGoods(it, "红枣", "39.90", "29.90")
            }
        }
    }

    /** The home feed's search icon, logged out. */
    private fun open(): SearchVideoActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Lets the main screen settle for a second before its search icon is tapped.
        Host.idle(Duration.ofSeconds(1))
        tap(main.findViewById(R.id.recommeend_search))
        return Host.next(main) as SearchVideoActivity
    }

    private fun rv(a: Activity) = a.findViewById<RecyclerView>(R.id.search_rv)

    /**
     * Read from the adapter's data and not from views, so rows that are off screen count too.
     */
    private fun titles(a: SearchVideoActivity) = a.adapter.data.map { it.title.removePrefix("$word ") }

    /** Waits until the list shows [expected] (titles without the word). */
    private fun shows(a: SearchVideoActivity, vararg expected: String) {
        // The result of idleUntil is ignored; the assertEquals that follows reports the mismatch
        // with both lists.
        idleUntil { titles(a) == expected.toList() }
        assertEquals(expected.toList(), titles(a))
    }

    private fun hotCity(a: SearchVideoActivity, index: Int) {
        tap(a.findViewById(R.id.search_tab_location))
        Host.idle(Duration.ZERO)
        val picker = a.supportFragmentManager.findFragmentByTag(CityPicker.TAG) as CityPickerDialogFragment
        val list = picker.requireView().findViewById<RecyclerView>(R.id.cp_city_recyclerview)
        // The returned row is unused; the call makes sure the first row exists, because the
        // hot-city grid is looked up inside it next.
        row(list, 0)
        val grid = list.findViewById<RecyclerView>(R.id.cp_hot_list)
        row(grid, index).performClick()
    }

    @Test
    fun keywordTypeIndustryAndAreaFilterAndAResultOpensTheVideoList() {
        val (morning, _, night) = publish(listOf("1", "晨光", "1", 801), listOf("2", "红枣", "2", 801), listOf("1", "夜色", "1", 934))
        val a = open()
        // Opening searches everything there is.
        assertTrue(idleUntil { titles(a).size >= 3 })

        // The spaces around the word still match, so the keyword is trimmed before searching.
        a.findViewById<EditText>(R.id.search_keywords).setText(" $word ")
        tap(a.findViewById(R.id.search_btn_search))
        // Newest first: 夜色, 红枣, 晨光.
        shows(a, "夜色", "红枣", "晨光")

        tap(a.findViewById(R.id.search_tab_type))
        // cp_sp keeps only the type "2" video and sh_sp keeps the others; the second choice
        // replaces the first.
        tap(a.findViewById(R.id.cp_sp))
        shows(a, "红枣")
        tap(a.findViewById(R.id.search_tab_type))
        tap(a.findViewById(R.id.sh_sp))
        shows(a, "夜色", "晨光")

        // The industry picker answers with the tapped industry; the next search uses it.
        tap(a.findViewById(R.id.search_tab_industry))
        // The industry picker is started for a result, so it is built by hand from the captured
        // intent and its result is fed back.
        val started = shadowOf(a).nextStartedActivityForResult
        val picker = Robolectric.buildActivity(SuoShuHangYeActivity::class.java, started.intent).setup().get()
        val industries = picker.findViewById<RecyclerView>(R.id.recycler)
        assertTrue(idleUntil { picker.adapter.data.isNotEmpty() })
        val tags = row(industries, 0).findViewById<com.zhy.view.flowlayout.TagFlowLayout>(R.id.tagLayout)
        tags.getChildAt(1).performClick()
        assertTrue(picker.isFinishing)
        shadowOf(a).receiveResult(started.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        assertEquals("农林牧渔", a.findViewById<TextView>(R.id.search_industry).text.toString())
        tap(a.findViewById(R.id.search_btn_search))
        // With the type filter still excluding type "2", the only video seeded with industry "2"
        // (红枣) is left out, so the list is empty.
        shows(a)
        tap(a.findViewById(R.id.search_tab_industry))
        val again = shadowOf(a).nextStartedActivityForResult
        val picker2 = Robolectric.buildActivity(SuoShuHangYeActivity::class.java, again.intent).setup().get()
        // rightTitle sends back a result that clears the industry, so the next search shows both
        // type "1" videos again.
        picker2.findViewById<View>(R.id.rightTitle).performClick()
        shadowOf(a).receiveResult(again.intent, shadowOf(picker2).resultCode, shadowOf(picker2).resultIntent)
        tap(a.findViewById(R.id.search_btn_search))
        shows(a, "夜色", "晨光")

        // A hot city searches at once; "全国" drops the area again.
        hotCity(a, 1)
        assertEquals("上海", a.findViewById<TextView>(R.id.search_location).text.toString())
        // Hot city at index 1 is "上海", and of the two type "1" videos only 晨光 has the matching
        // area.
        shows(a, "晨光")
        hotCity(a, 0)
        shows(a, "夜色", "晨光")

        // The list now reads 夜色, 晨光, so row 1 is 晨光, and the video list gets both results with
        // position 1.
        row(rv(a), 1).performClick()
        val list = Host.next(a) as VideoListActivity
        @Suppress("UNCHECKED_CAST")
        val data = list.intent.getSerializableExtra("data") as ArrayList<HomeVideoListEntity.Data>
        assertEquals(listOf(night.id, morning.id).map { it.toString() }, data.map { it.id })
        assertEquals(1, list.intent.getIntExtra("postion", -1))
    }

    @Test
    fun resultsComeTenAPageAndLoadingMoreAddsTheNext() {
        val a = open()
        assertTrue(idleUntil { titles(a).isNotEmpty() })
        // Twelve videos, 第0条 to 第11条, published after the screen opened, so only the next search
        // finds them.
        publish(*Array(12) { listOf("1", "第${it}条", "1", 2) })
        a.findViewById<EditText>(R.id.search_keywords).setText(word)
        tap(a.findViewById(R.id.search_btn_search))
        assertTrue(idleUntil { a.adapter.data.size == 10 && a.adapter.data.all { word in it.title } })
        // Newest first, so the first page of ten runs from 第11条 down to 第2条.
        assertEquals("第11条", titles(a).first())
        val refresh = a.findViewById<SmartRefreshLayout>(R.id.smart_refresh)
        a.onLoadMore(refresh)
        assertTrue(idleUntil { titles(a).size == 12 })
        // The second page holds the remaining two, 第1条 and 第0条.
        assertEquals(listOf("第1条", "第0条"), titles(a).drop(10))
        // Two pages have been loaded, so the next page to fetch is 3.
        assertEquals(3, a.getPage())

        // An industry picked now starts over: the next load shows that industry's first page.
        publish(listOf("1", "农场", "2", 2))
        tap(a.findViewById(R.id.search_tab_industry))
        val started = shadowOf(a).nextStartedActivityForResult
        // The result is delivered directly, without building the picker, with industry "2".
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, Intent().putExtra("data", HangYeEntity.HangYe("2", "农林牧渔", "2")))
        a.onLoadMore(refresh)
        // Loading after the industry change starts over at the first page; only 农场 has industry
        // "2", since the twelve above use "1".
        shows(a, "农场")
    }
}
