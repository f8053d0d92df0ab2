/*
 * Opens MainActivity, moves its pager to page 1, and finds the single HomeGoodsListFragment among
 * the child fragments. The test then reads titles from the fragment's BaseQuickAdapter. Two
 * products are placed in an industry unique to this run, so the filter leaves only them. Their
 * price and sales are set so that each sort has one known order. The filter arrives as an RxBus
 * event on the "hangye" tag, and it is cleared through SuoShuHangYeActivity.
 */
package com.quaranix.giggling.page.home

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.blankj.rxbus.RxBus
import com.quaranix.giggling.R
import com.quaranix.giggling.entity.HangYeEntity
import com.quaranix.giggling.entity.HomeVideoListEntity
import com.quaranix.giggling.page.MainActivity
import com.quaranix.giggling.page.my.SuoShuHangYeActivity
import com.quaranix.giggling.support.Host
import com.quaranix.giggling.support.Host.idleUntil
import com.quaranix.giggling.support.Shop
import com.quaranix.giggling.support.Shop.tap
import com.chad.library.adapter.base.BaseQuickAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.time.Duration

/** The goods tab (job 22): product videos from get_five_video, sorted and filtered by industry. */
@RunWith(RobolectricTestRunner::class)
class GoodsTabTest {
    private val store = Shop.store

    @Test
    fun goodsTabSortsFiltersByIndustryAndOpensDetails() {
        // The nanoTime suffix keeps products from other tests out of this industry.
        val industry = "i13-${System.nanoTime()}"
        val (cheap, cheapGoods, _) = Shop.product("cheap")
        val (dear, dearGoods, _) = Shop.product("dear")
        synchronized(store) {
            cheap.industryId = industry
            dear.industryId = industry
            // "cheap" gets the lower price and "dear" 7 sales. "dear" was also created second, so
            // it leads every order except price ascending.
            cheapGoods.nowPrice = "5.00"
            dearGoods.sales = 7
        }
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        Host.idle(Duration.ofSeconds(1))
        main.findViewById<ViewPager>(R.id.view_pager).currentItem = 1
        Host.idle(Duration.ofMillis(300))
        val tab = main.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }
            .filterIsInstance<HomeGoodsListFragment>().single().requireView()
        val list = tab.findViewById<RecyclerView>(R.id.recyclerView)
        @Suppress("UNCHECKED_CAST")
        fun rows() = (list.adapter as BaseQuickAdapter<HomeVideoListEntity.Data, *>).data.map { it.title }
        assertTrue(idleUntil { rows().isNotEmpty() })
        // Before filtering, every listed title belongs to a video whose videoType is "2".
        assertTrue(synchronized(store) { rows().all { t -> store.videos.videos.values.any { it.title == t && it.videoType == "2" } } })

        // An industry picked in SuoShuHangYeActivity arrives through the bus: newest first.
        RxBus.getDefault().post(HangYeEntity.HangYe(industry, "Dates", "1"), "hangye")
        assertTrue(idleUntil { rows() == listOf("dear", "cheap") })
        assertEquals("Dates", tab.findViewById<TextView>(R.id.tv_5).text.toString())
        assertTrue(tab.findViewById<TextView>(R.id.tv_5).isSelected)
        // tv_3 puts "cheap" first, and tv_2 turns the order back to "dear" first. Only the last
        // button tapped stays selected.
        tap(tab.findViewById(R.id.tv_3))
        assertTrue(idleUntil { rows() == listOf("cheap", "dear") })
        tap(tab.findViewById(R.id.tv_2))
        assertTrue(idleUntil { rows() == listOf("dear", "cheap") })
        assertTrue(tab.findViewById<TextView>(R.id.tv_2).isSelected && !tab.findViewById<TextView>(R.id.tv_3).isSelected)

        // A row opens the product details of its video.
        tap(Shop.row(list, 1))
        val details = Shop.started()
        assertEquals(ProductDetailsActivity::class.java.name, details.component!!.className)
        assertEquals(cheap.id.toString(), details.getStringExtra("id"))

        // The picker's "行业" item clears the filter.
        tap(tab.findViewById(R.id.tv_5))
        val picker = Host.next(main) as SuoShuHangYeActivity
        // The picker opens with type "1". Its rightTitle brings back more than the two filtered
        // rows and deselects tv_5.
        assertEquals("1", picker.intent.getStringExtra("type"))
        tap(picker.findViewById(R.id.rightTitle))
        assertTrue(idleUntil { rows().size > 2 })
        assertTrue(!tab.findViewById<TextView>(R.id.tv_5).isSelected)
    }
}
