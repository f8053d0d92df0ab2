/*
 * Exercises CityPicker end to end. The builder shows a CityPickerDialogFragment under
 * CityPicker.TAG in the activity's manager or the host fragment's child manager, and every
 * callback lands in Recorder. CustomDBManager is also read directly. list re-measures the city
 * RecyclerView on each call so its rows reflect the latest state, and row then finds a row by its
 * visible name among the laid-out children. Tests idle the main looper after show and after a pick
 * so fragment transactions have run before lookups.
 */
package com.quaranix.giggling.citypicker

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.quaranix.giggling.R
import com.quaranix.giggling.citypicker.adapter.OnPickListener
import com.quaranix.giggling.citypicker.db.CustomDBManager
import com.quaranix.giggling.citypicker.model.City
import com.quaranix.giggling.citypicker.model.HotCity
import com.quaranix.giggling.citypicker.model.LocateState
import com.quaranix.giggling.citypicker.model.LocatedCity
import com.quaranix.giggling.citypicker.model.SourceCity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CityPickerTest {
    /**
     * Keeps each pick as its position and city, and counts locate and cancel calls.
     */
    private class Recorder : OnPickListener {
        val picks = ArrayList<Pair<Int, City>>()
        var locates = 0
        var cancels = 0
        override fun onPick(position: Int, data: City) {
            picks.add(position to data)
        }

        override fun onLocate() {
            locates++
        }

        override fun onCancel() {
            cancels++
        }
    }

    private lateinit var activity: AppCompatActivity
    private val recorder = Recorder()

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun openedPicker(): CityPickerDialogFragment =
        activity.supportFragmentManager.findFragmentByTag(CityPicker.TAG) as CityPickerDialogFragment

    private fun list(picker: CityPickerDialogFragment): RecyclerView {
        val rv = picker.requireView().findViewById<RecyclerView>(R.id.cp_city_recyclerview)
        rv.itemAnimator = null
        // A 20000 px tall list lays out every row, so row and findViewById can reach rows far down
        // the list.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 20000)
        return rv
    }

    /** The list row showing the given text. */
    private fun row(rv: RecyclerView, text: String): View {
        // Only attached children are searched, and a missing name fails with an AssertionError.
        for (i in 0 until rv.childCount) {
            val child = rv.getChildAt(i)
            val tv = child.findViewById<TextView>(R.id.cp_list_item_name)
            if (tv != null && tv.text.toString() == text) return child
        }
        throw AssertionError("no row $text")
    }

    /**
     * One hot entry with id -1 and one with id 801, so a hot pick can be told apart from a list
     * pick.
     */
    private fun hot() = listOf(
        HotCity(-1, "全国", "全国", "", "", "", ""),
        HotCity(801, "上海", "上海", "", "121.472644", "31.231706", "S")
    )

    @Test
    fun dataComesFromCityJsonInLetterOrderAndIsSearchable() {
        val db = CustomDBManager(RuntimeEnvironment.getApplication(), null)
        val all = db.getAllCities()
        assertEquals(44, all.size)
        assertTrue(all.all { it is SourceCity })
        // Sorting the sections and comparing them with the original shows the list is already in
        // letter order.
        assertEquals(all.map { it.section }.sorted(), all.map { it.section })
        assertEquals(listOf("杭州"), db.searchCity("杭").map { it.name })
        // A Latin letter matches by section: every "s" hit is under "S".
        assertTrue(db.searchCity("s").all { it.section == "S" })
        // A fuller name still resolves to the listed city with id 801, while an unknown name gives
        // null.
        assertEquals(801, db.findCity("上海市")?.id)
        assertNull(db.findCity("火星"))
    }

    @Test
    fun openingWithoutLocatedCityAsksToLocateAndShowsTheReportedCity() {
        // With no located city, opening calls onLocate once and the header shows the locating
        // text.
        CityPicker.from(activity).enableAnimation(true).setLocatedCity(null).setHotCities(hot())
            .setOnPickListener(recorder).show()
        idle()
        assertEquals(1, recorder.locates)
        val picker = openedPicker()
        val locate = list(picker).findViewById<TextView>(R.id.cp_locate_city)
        assertEquals("正在定位…", locate.text.toString())

        // locateComplete updates the open picker, and list is called again so the header is laid
        // out with the new text.
        CityPicker.from(activity).locateComplete(LocatedCity("上海市", "上海", "121.47", "31.23"), LocateState.SUCCESS)
        val shown = list(picker).findViewById<TextView>(R.id.cp_locate_city)
        assertEquals("上海市", shown.text.toString())

        // Tapping the located city picks the listed SourceCity of that name at position 0, and the
        // picker then removes itself.
        shown.performClick()
        idle()
        // The located place is handed out as the listed city of that name.
        assertEquals(1, recorder.picks.size)
        assertEquals(0, recorder.picks[0].first)
        assertEquals(801, recorder.picks[0].second.id)
        assertTrue(recorder.picks[0].second is SourceCity)
        assertNull(activity.supportFragmentManager.findFragmentByTag(CityPicker.TAG))
    }

    @Test
    fun hotAndListedCitiesArePickedWithTheirPositions() {
        CityPicker.from(activity).setHotCities(hot()).setOnPickListener(recorder).show()
        idle()
        val rv = list(openedPicker())
        val grid = rv.findViewById<RecyclerView>(R.id.cp_hot_list)
        // The hot grid is a nested RecyclerView, measured on its own so that its first child
        // exists.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY))
        grid.layout(0, 0, 1000, 400)
        grid.getChildAt(0).performClick()
        idle()
        assertEquals(-1, recorder.picks.single().second.id)
        assertTrue(recorder.picks.single().second is HotCity)

        // A second show without hot cities still lists the source cities, and the row named 北京
        // picks id 2.
        CityPicker.from(activity).setOnPickListener(recorder).show()
        idle()
        row(list(openedPicker()), "北京").performClick()
        idle()
        assertEquals("北京", recorder.picks[1].second.name)
        assertEquals(2, recorder.picks[1].second.id)
    }

    @Test
    fun searchShowsMatchesOnlyAndCancelReportsCancel() {
        CityPicker.from(activity).setOnPickListener(recorder).show()
        idle()
        val picker = openedPicker()
        val box = picker.requireView().findViewById<EditText>(R.id.cp_search_box)
        // No match shows the empty view, and a single match narrows the adapter to one row.
        box.setText("火星")
        assertEquals(View.VISIBLE, picker.requireView().findViewById<View>(R.id.cp_empty_view).visibility)
        box.setText("杭")
        val rv = list(picker)
        assertEquals(1, rv.adapter!!.itemCount)
        row(rv, "杭州").performClick()
        idle()
        // The reported position is within the filtered list, so it is 0.
        assertEquals(0 to 934, recorder.picks.single().let { it.first to it.second.id })

        CityPicker.from(activity).setOnPickListener(recorder).show()
        idle()
        // Cancel reports onCancel once and removes the picker fragment.
        openedPicker().requireView().findViewById<View>(R.id.cp_cancel).performClick()
        idle()
        assertEquals(1, recorder.cancels)
        assertNull(activity.supportFragmentManager.findFragmentByTag(CityPicker.TAG))
    }

    @Test
    fun fragmentHostKeepsThePickerInItsChildManager() {
        val fragment = Fragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        // With a fragment host, the picker goes into that fragment's childFragmentManager, not the
        // activity's.
        CityPicker.from(fragment).setDbManager(CustomDBManager(activity, null)).setOnPickListener(recorder).show()
        idle()
        val picker = fragment.childFragmentManager.findFragmentByTag(CityPicker.TAG) as CityPickerDialogFragment
        // After a FAILURE the header shows the retry text. Tapping it calls onLocate again, the
        // second call after the one made on opening without a located city.
        CityPicker.from(fragment).locateComplete(null, LocateState.FAILURE)
        val locate = list(picker).findViewById<TextView>(R.id.cp_locate_city)
        assertEquals("定位失败，点击重试", locate.text.toString())
        locate.performClick()
        assertEquals(2, recorder.locates)
    }
}
