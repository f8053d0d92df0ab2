/*
 * Drives GridImageAdapter inside a real four-column RecyclerView. The add cell trails the picks
 * until selectMax is reached, and taps go to the item listener or the add listener depending on
 * the kind of cell. Deleting removes the item from the list object the caller passed. setUp
 * records every callback into the fields, and layout must run before cell because view holders
 * exist only for laid-out positions.
 */
package com.quaranix.giggling.adapter

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.luck.picture.lib.entity.LocalMedia
import com.quaranix.giggling.R
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GridImageAdapterTest {
    private lateinit var rv: RecyclerView
    private var addClicks = 0
    private val deleted = ArrayList<Int>()
    private val clicked = ArrayList<Int>()
    private lateinit var adapter: GridImageAdapter

    private fun media(path: String) = LocalMedia().apply {
        this.path = path
        mimeType = "image/jpeg"
    }

    @Before
    fun setUp() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        rv = RecyclerView(activity)
        // Without an animator, changes rebind at once and no disappearing views linger among the
        // children.
        rv.itemAnimator = null
        rv.layoutManager = GridLayoutManager(activity, 4)
        activity.setContentView(rv)
        adapter = GridImageAdapter(activity, GridImageAdapter.onAddPicClickListener { addClicks++ })
        adapter.setOnItemDeleteListener { deleted.add(it) }
        adapter.setOnItemClickListener { position, _ -> clicked.add(position) }
        rv.adapter = adapter
    }

    private fun layout() {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 1920)
    }

    /**
     * Throws if the position has not been laid out.
     */
    private fun cell(position: Int): View = rv.findViewHolderForAdapterPosition(position)!!.itemView

    @Test
    fun addCellFollowsThePicksWhileBelowTheMaximum() {
        adapter.selectMax = 3
        // An empty list still yields one item: the add cell.
        assertEquals(1, adapter.itemCount)
        layout()
        cell(0).performClick()
        assertEquals(1, addClicks)

        val list = arrayListOf(media("/a.jpg"), media("/b.jpg"))
        adapter.setList(list)
        adapter.notifyDataSetChanged()
        assertEquals(3, adapter.itemCount)
        assertEquals(GridImageAdapter.TYPE_CAMERA, adapter.getItemViewType(2))

        // The adapter reads the caller's own list, so this add shows up without another setList.
        // At three picks with a maximum of three, the add cell is gone.
        list.add(media("/c.jpg"))
        adapter.setSelectMax(3)
        assertEquals(3, adapter.itemCount)
        assertEquals(GridImageAdapter.TYPE_PICTURE, adapter.getItemViewType(2))
    }

    @Test
    fun deleteRemovesFromTheCallersListAndReportsTheIndex() {
        adapter.selectMax = 2
        val list = arrayListOf(media("/a.jpg"), media("/b.jpg"))
        adapter.setList(list)
        adapter.notifyDataSetChanged()
        layout()
        // At the maximum of two, both cells are pictures, and a tap on the second reports position
        // 1.
        cell(1).performClick()
        assertEquals(listOf(1), clicked)

        cell(0).findViewById<View>(R.id.iv_del).performClick()
        assertEquals(listOf(0), deleted)
        assertEquals(listOf("/b.jpg"), list.map { it.path })
        // The grid was full; with one pick left the add cell is back.
        assertEquals(2, adapter.itemCount)
        layout()
        // The add cell keeps its delete icon's space but hides the icon.
        assertEquals(View.INVISIBLE, cell(1).findViewById<View>(R.id.iv_del).visibility)
        cell(1).performClick()
        // A tap on the add cell reaches only the add listener, so the item click record stays [1].
        assertEquals(1, addClicks)
        assertEquals(listOf(1), clicked)
    }
}
