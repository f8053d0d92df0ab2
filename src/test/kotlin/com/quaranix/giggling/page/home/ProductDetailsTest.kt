/*
 * Drives the product details screen and its spec dialog against the shop store set up by the Shop
 * helpers: showing a product, adding to cart, buying now, and refusing bad input. Shop.product
 * seeds a video with its goods and specs. details() opens the screen by video id and waits for the
 * title to fill, and dialog() taps a button and returns the spec popup. Checks compare the shown
 * prices, the cart lines in the store and the extras of the next started activity, with store
 * access inside synchronized(store).
 */
package com.quaranix.giggling.page.home

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.lxj.xpopup.core.BasePopupView
import com.quaranix.giggling.R
import com.quaranix.giggling.dialog.AddGoodsCarDialog
import com.quaranix.giggling.support.Host.idleUntil
import com.quaranix.giggling.support.Shop
import com.quaranix.giggling.support.Shop.popup
import com.quaranix.giggling.support.Shop.tap
import com.quaranix.giggling.support.Shop.text
import com.quaranix.giggling.support.Shop.toast
import com.quaranix.giggling.view.FlowLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Product details (job 23) and the spec dialog's add to cart and buy now (job 24). */
@RunWith(RobolectricTestRunner::class)
class ProductDetailsTest {
    private val store = Shop.store

    /** ProductDetailsActivity as the goods tab, the feed and the video list open it: "id" is the video id. */
    private fun details(videoId: Int): ProductDetailsActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), ProductDetailsActivity::class.java).putExtra("id", videoId.toString())
        val a = Robolectric.buildActivity(ProductDetailsActivity::class.java, intent).setup().get()
        assertTrue(idleUntil { a.findViewById<TextView>(R.id.Product_Title).text.isNotEmpty() })
        return a
    }

    /**
     * popup returns null when no dialog is showing, so !! fails right here if the button opened
     * none.
     */
    private fun dialog(a: ProductDetailsActivity, button: Int): AddGoodsCarDialog {
        tap(a.findViewById(button))
        return popup<AddGoodsCarDialog>(a)!!
    }

    @Test
    fun detailsShowTheProductAndTheDialogAddsToCartOrBuysNow() {
        val buyer = Shop.buyer()
        val (video, goods, specs) = Shop.product("dates")
        val a = details(video.id)
        // The details screen prints two decimals while the dialog prints the price as a plain
        // number ("￥20.0").
        assertEquals("￥20.00", text(a, R.id.Product_Price))
        assertEquals("￥30.00", text(a, R.id.dialog_price_old))
        assertEquals("销量0笔", text(a, R.id.Product_see_number))
        assertEquals("dates description", text(a, R.id.Product_Content))
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.Daili_btn).visibility)

        // The first spec comes preselected; picking "large" shows base plus spec price.
        val d = dialog(a, R.id.Product_AddGoodsCar)
        assertEquals("￥20.0", text(d, R.id.dialog_price))
        val flow = d.findViewById<FlowLayout>(R.id.flowLayout)
        assertEquals("large", (flow.getChildAt(1) as TextView).text.toString())
        tap(flow.getChildAt(1))
        // Worked example: base 20 plus the "large" spec's 5.5 gives 25.5.
        assertEquals("￥25.5", text(d, R.id.dialog_price))
        tap(d.findViewById(R.id.dialog_add))
        assertEquals("2", text(d, R.id.dialog_num))
        tap(d.findViewById(R.id.dialog_btnAddCar))
        assertTrue(idleUntil { toast() == "加入购物车成功" })
        val line = synchronized(store) { store.shop.cartOf(buyer).single() }
        // The cart line records the "large" spec (specs[1]) and the quantity 2 chosen above.
        assertEquals(listOf(goods.id, specs[1].id, video.id, 2), synchronized(store) { listOf(line.goodsId, line.specId, line.videoId, line.num) })
        // A successful add opens the cart screen and closes the dialog.
        assertEquals(GoodsCarActivity::class.java.name, Shop.started().component!!.className)
        assertTrue(!d.isShown)

        // Buy now hands goods, spec, quantity and video to the order confirmation.
        val buy = dialog(a, R.id.Product_Buy)
        tap(buy.findViewById(R.id.dialog_btnBuy))
        val confirm = Shop.started()
        assertEquals(ConfirmOrderActivity::class.java.name, confirm.component!!.className)
        // A new dialog starts at quantity 1 with the first spec preselected, so the extras carry
        // "1" and specs[0].
        assertEquals(listOf("1", goods.id.toString(), "1", specs[0].id.toString(), video.id.toString()),
            listOf("settlement_type", "goods_id", "num", "goods_space", "video_id").map { confirm.getStringExtra(it) })
    }

    @Test
    fun cartAndBuyOpenNothingWhileTheDetailsAreMissing() {
        Shop.buyer()
        val (video, goods, _) = Shop.product("withdrawn")
        // Status "2" takes the goods off the shelf before the screen opens.
        synchronized(store) { goods.status = "2" }
        val intent = Intent(RuntimeEnvironment.getApplication(), ProductDetailsActivity::class.java).putExtra("id", video.id.toString())
        val a = Robolectric.buildActivity(ProductDetailsActivity::class.java, intent).setup().get()
        assertTrue(idleUntil { toast() == "商品已下架" })
        tap(a.findViewById(R.id.Product_AddGoodsCar))
        tap(a.findViewById(R.id.Product_Buy))
        // Neither button opens the spec dialog while the details are refused.
        assertNull(popup<AddGoodsCarDialog>(a))
    }

    @Test
    fun dialogAndServerRefuseNoSpecTooFewOrMoreThanTheStock() {
        val buyer = Shop.buyer()
        // Stock of 1, so a quantity of 2 is over the limit.
        val (video, goods, specs) = Shop.product("few", smallStock = 1)
        val a = details(video.id)
        val d = dialog(a, R.id.Product_AddGoodsCar)
        // The quantity stays at least 1.
        tap(d.findViewById(R.id.dialog_delete))
        // Decreasing at 1 leaves 1, so the quantity never drops below 1.
        assertEquals("1", text(d, R.id.dialog_num))
        tap(d.findViewById(R.id.dialog_add))
        tap(d.findViewById(R.id.dialog_btnAddCar))
        assertTrue(idleUntil { toast() == "库存不足" })
        assertTrue(synchronized(store) { store.shop.cartOf(buyer).isEmpty() })
        // The dialog stays open after the stock refusal, and nothing reaches the cart.
        assertTrue(d.isShown)

        // A product without specs: both buttons say so and send nothing.
        synchronized(store) { goods.specs.clear() }
        val bare = details(video.id)
        val none = dialog(bare, R.id.Product_Buy)
        tap(none.findViewById(R.id.dialog_btnBuy))
        assertEquals("商品规格不存在", toast())
        // Clears the toast so the second check cannot pass on the first button's message.
        Shop.clearToast()
        tap(none.findViewById(R.id.dialog_btnAddCar))
        assertEquals("商品规格不存在", toast())
        assertTrue(synchronized(store) { store.shop.cartOf(buyer).isEmpty() })

        // Taken off the shelf: the details are refused.
        synchronized(store) { goods.specs.addAll(specs); goods.status = "2" }
        val intent = Intent(RuntimeEnvironment.getApplication(), ProductDetailsActivity::class.java).putExtra("id", video.id.toString())
        Robolectric.buildActivity(ProductDetailsActivity::class.java, intent).setup()
        assertTrue(idleUntil { toast() == "商品已下架" })
    }
}
