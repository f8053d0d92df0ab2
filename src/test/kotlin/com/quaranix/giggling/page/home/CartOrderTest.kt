/*
 * Covers the cart, order confirmation and Alipay payment against the shop part of Shop.store, with
 * products from Shop.product and buyers from Shop.buyer. Each screen is built with
 * Robolectric.buildActivity, using the extras the app itself passes, and is polled with idleUntil
 * until its data has loaded. Cart lines, orders, stock and sales are read inside
 * synchronized(store) and compared with what the screen shows. Paying goes through PayOrderPopup.
 * The test whose @Config installs ShadowPayOrderPopup ends in "支付成功", while the others see "支付失败"
 * and the order stays unpaid.
 */
package com.quaranix.giggling.page.home

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quaranix.giggling.R
import com.quaranix.giggling.dialog.PayOrderPopup
import com.quaranix.giggling.page.my.AddressListActivity
import com.quaranix.giggling.page.my.InvoiceActivity
import com.quaranix.giggling.page.order.MyOrderActivity
import com.quaranix.giggling.support.Host
import com.quaranix.giggling.support.Host.idleUntil
import com.quaranix.giggling.support.ShadowPayOrderPopup
import com.quaranix.giggling.support.Shop
import com.quaranix.giggling.support.Shop.popup
import com.quaranix.giggling.support.Shop.row
import com.quaranix.giggling.support.Shop.tap
import com.quaranix.giggling.support.Shop.text
import com.quaranix.giggling.support.Shop.toast
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import stubserver.User
import java.util.Locale

/** The cart (job 25), confirming an order and paying it (job 26). */
@RunWith(RobolectricTestRunner::class)
class CartOrderTest {
    /**
     * This is the same store object the other helpers in Shop use.
     */
    private val store = Shop.store

    /**
     * Waits until the cart list has at least one row. A caller must therefore put a line in the
     * cart first, or idleUntil fails.
     */
    private fun cart(): GoodsCarActivity {
        val a = Robolectric.buildActivity(GoodsCarActivity::class.java).setup().get()
        val list = a.findViewById<RecyclerView>(R.id.GoodsCar_Rv)
        assertTrue(idleUntil { Shop.count(list) > 0 })
        return a
    }

    /** ConfirmOrderActivity as buy now (openLiJi) opens it, loaded. */
    private fun buyNow(goodsId: Int, specId: Int, num: Int, videoId: Int): ConfirmOrderActivity {
        // Settlement type "1" is buy now, with goods, spec, count and video ids. The cart path
        // below passes "2" with cart_ids instead.
        val intent = Intent(RuntimeEnvironment.getApplication(), ConfirmOrderActivity::class.java)
            .putExtra("settlement_type", "1").putExtra("goods_id", goodsId.toString()).putExtra("num", num.toString())
            .putExtra("goods_space", specId.toString()).putExtra("video_id", videoId.toString())
        return Robolectric.buildActivity(ConfirmOrderActivity::class.java, intent).setup().get().also { a ->
            assertTrue(idleUntil { text(a, R.id.totalPrice).startsWith("合计") })
        }
    }

    /**
     * Returns the orders of this buyer only, since the store also holds orders from other tests.
     */
    private fun orders(buyer: User) = synchronized(store) { store.shop.orders.values.filter { it.buyerId == buyer.id } }

    @Test
    fun cartChangesSelectsTotalsDeletesAndChecksOut() {
        val buyer = Shop.buyer()
        val (_, g1, s1) = Shop.product("one")
        val (_, g2, s2) = Shop.product("two")
        synchronized(store) {
            // Spec 1 of "one" goes in first and two of spec 0 of "two" second, so the cart lists
            // "two" at row 0.
            store.shop.addToCart(buyer, g1, s1[1], 1)
            store.shop.addToCart(buyer, g2, s2[0], 2)
        }
        val a = cart()
        val list = a.findViewById<RecyclerView>(R.id.GoodsCar_Rv)
        val newest = row(list, 0)
        assertEquals("two small", text(newest, R.id.item_title))
        assertEquals("2", text(newest, R.id.item_num))

        // + raises the count on the server; selecting rows totals them and counts them on the button.
        tap(row(list, 1).findViewById(R.id.item_add))
        assertTrue(idleUntil { text(row(list, 1), R.id.item_num) == "2" })
        assertEquals(2, synchronized(store) { store.shop.cartOf(buyer).first { it.goodsId == g1.id }.num })
        tap(row(list, 1).findViewById(R.id.item_checked))
        // After + the "one" line holds 2 of spec 1, which costs 25.50 each, so selecting only that
        // line gives 2 × 25.50 = 51.0.
        assertEquals("总计：51.0", text(a, R.id.GoodsCar_TotalPrice))
        assertEquals("去结算(1)", text(a, R.id.GoodsCar_Submit))
        tap(a.findViewById<CheckBox>(R.id.GoodsCar_CheckedAll))
        // Selecting all adds two of "two" spec 0 at 20.00 each: 51.0 + 40.0 = 91.0.
        assertEquals("总计：91.0", text(a, R.id.GoodsCar_TotalPrice))
        assertEquals("去结算(2)", text(a, R.id.GoodsCar_Submit))

        // Checking out hands the selected cart ids to the order confirmation.
        tap(a.findViewById<Button>(R.id.GoodsCar_Submit))
        val checkout = Shop.started()
        assertEquals(ConfirmOrderActivity::class.java.name, checkout.component!!.className)
        assertEquals("2", checkout.getStringExtra("settlement_type"))
        val ids = synchronized(store) { store.shop.cartOf(buyer).map { it.id.toString() } }
        // The cart ids arrive joined by commas. They are compared as sets, so their order does not
        // matter.
        assertEquals(ids.toSet(), checkout.getStringExtra("cart_ids")!!.split(",").toSet())

        // Manage mode deletes the selection after the confirmation.
        tap(a.findViewById(R.id.rightTitle))
        tap(a.findViewById(R.id.delete_btn))
        Shop.confirm(a)
        assertTrue(idleUntil { synchronized(store) { store.shop.cartOf(buyer).isEmpty() } })
        assertTrue(idleUntil { Shop.count(list) == 0 })
        assertEquals("去结算(0)", text(a, R.id.GoodsCar_Submit))
    }

    @Test
    fun aCommaDecimalLocaleStillTotals() {
        val buyer = Shop.buyer()
        val (_, g, s) = Shop.product("locale")
        synchronized(store) { store.shop.addToCart(buyer, g, s[1], 2) }
        val locale = Locale.getDefault()
        // Locale.GERMANY formats decimals with a comma, but the total must still read "51.0". The
        // finally block restores the old default, because Locale.setDefault is global for the JVM.
        Locale.setDefault(Locale.GERMANY)
        try {
            val a = cart()
            tap(row(a.findViewById(R.id.GoodsCar_Rv), 0).findViewById(R.id.item_checked))
            assertEquals("总计：51.0", text(a, R.id.GoodsCar_TotalPrice))
        } finally {
            Locale.setDefault(locale)
        }
    }

    @Test
    fun cartRefusesBeyondStockBelowOneAndAnEmptySelection() {
        val buyer = Shop.buyer()
        // The small spec has a stock of 1, so + past 1 is refused with "库存不足", and - below 1 is
        // refused with "最少一个商品".
        val (_, g, s) = Shop.product("limited", smallStock = 1)
        synchronized(store) { store.shop.addToCart(buyer, g, s[0], 1) }
        val a = cart()
        val item = row(a.findViewById(R.id.GoodsCar_Rv), 0)
        tap(item.findViewById(R.id.item_add))
        assertEquals("库存不足", toast())
        tap(item.findViewById(R.id.item_delete))
        assertEquals("最少一个商品", toast())
        // Clears the last toast so that the next toast() cannot return an earlier message.
        Shop.clearToast()
        tap(a.findViewById(R.id.GoodsCar_Submit))
        assertEquals("所选商品不能为空", toast())
        tap(a.findViewById(R.id.rightTitle))
        Shop.clearToast()
        tap(a.findViewById(R.id.delete_btn))
        assertEquals("所选商品不能为空", toast())
        // Leaves 200 ms for any request to land, then checks that the line still holds exactly 1.
        Host.idle(java.time.Duration.ofMillis(200))
        assertEquals(1, synchronized(store) { store.shop.cartOf(buyer).single().num })
    }

    @Test
    fun confirmingSubmitsTheOrderAndAlipayAnswersNotPaid() {
        val buyer = Shop.buyer()
        val (video, g, s) = Shop.product("dates")
        val a = buyNow(g.id, s[1].id, 2, video.id)
        assertEquals("共2件", text(a, R.id.totalNumber))
        // The total is 2 × 25.50 = 51.00. This screen shows two decimals, the cart one.
        assertEquals("合计：51.00", text(a, R.id.totalPrice))
        // Waits for the buyer's default address to fill in the name.
        assertTrue(idleUntil { text(a, R.id.name) == "Li Lei" })
        a.findViewById<EditText>(R.id.beizhu_order).setText(" leave at the door ")
        tap(a.findViewById(R.id.submit))
        assertTrue(idleUntil { popup<PayOrderPopup>(a) != null })
        val order = orders(buyer).single()
        // The remark is stored trimmed, the total is 2550 × 2 = 5100 cents, and the invoice id is
        // 0 because no invoice was chosen.
        assertEquals(listOf("1", 2, 2550L, 5100L, "leave at the door", "1 Road", 0),
            synchronized(store) { listOf(order.status, order.num, order.unitCents, order.totalCents, order.remarks, order.address, order.invoiceId) })

        // The served Alipay SDK answers "not paid": the screen says so and the order stays pending.
        tap(popup<PayOrderPopup>(a)!!.findViewById(R.id.dialog_btnPay))
        assertTrue(idleUntil { toast() == "支付失败" })
        assertEquals("1", synchronized(store) { orders(buyer).single().status })
        // The unpaid order keeps status "1".
        assertEquals(3, synchronized(store) { s[1].stock })
    }

    @Test
    @Config(shadows = [ShadowPayOrderPopup::class], instrumentedPackages = ["com.quaranix.giggling.dialog.PayOrderPopup"])
    fun aPaidCartOrderOpensMyOrdersWithAddressAndInvoicePicked() {
        val buyer = Shop.buyer()
        val (_, g, s) = Shop.product("paid")
        val (work, invoice) = synchronized(store) {
            // Adds a second, non-default address and one invoice title, so that the pickers have
            // something other than the defaults to choose.
            store.shop.addAddress(buyer, "Han Mei", "13900000000", "2 Street", false) to
                store.shop.addInvoice(buyer, "2", "ACME", "3 Lane", "010-1", "Bank", "6222", "91X")
        }
        val line = synchronized(store) { store.shop.addToCart(buyer, g, s[0], 3) }
        val intent = Intent(RuntimeEnvironment.getApplication(), ConfirmOrderActivity::class.java)
            .putExtra("settlement_type", "2").putExtra("cart_ids", line.id.toString())
        val a = Robolectric.buildActivity(ConfirmOrderActivity::class.java, intent).setup().get()
        // Three of spec 0 at 20.00 each gives "合计：60.00".
        assertTrue(idleUntil { text(a, R.id.totalPrice) == "合计：60.00" && text(a, R.id.name) == "Li Lei" })

        // Another address picked from the list, and an invoice title used.
        tap(a.findViewById(R.id.address_layout))
        val addresses = Host.next(a) as AddressListActivity
        val rows = addresses.findViewById<RecyclerView>(R.id.recycler)
        // The list shows two addresses, the default and the new one at row 1. Shop.deliver hands
        // the picked row back to the confirmation screen.
        assertTrue(idleUntil { Shop.count(rows) == 2 })
        tap(row(rows, 1))
        Shop.deliver(addresses, a)
        assertEquals("Han Mei", text(a, R.id.name))
        tap(a.findViewById(R.id.yeskaipiao))
        val invoices = Host.next(a) as InvoiceActivity
        val titles = invoices.findViewById<RecyclerView>(R.id.recyclerview)
        assertTrue(idleUntil { Shop.count(titles) == 1 })
        tap(row(titles, 0).findViewById(R.id.add_use))
        Shop.deliver(invoices, a)
        assertTrue(a.findViewById<View>(R.id.yeskaipiao).isSelected)

        tap(a.findViewById(R.id.submit))
        assertTrue(idleUntil { popup<PayOrderPopup>(a) != null })
        tap(popup<PayOrderPopup>(a)!!.findViewById(R.id.dialog_btnPay))
        assertTrue(idleUntil { toast() == "支付成功" })
        assertEquals(MyOrderActivity::class.java.name, Shop.started().component!!.className)
        assertTrue(a.isFinishing)
        val order = orders(buyer).single()
        // A paid order has status "2" and records the picked address and invoice ids. The cart
        // line is gone afterwards.
        assertEquals(listOf("2", work.id, invoice.id, 3), synchronized(store) { listOf(order.status, order.addressId, order.invoiceId, order.num) })
        assertTrue(synchronized(store) { store.shop.cartOf(buyer).isEmpty() })
        // The paid order of 3 leaves the spec with a stock of 2 and the goods with 3 sales.
        assertEquals(listOf(2, 3), synchronized(store) { listOf(s[0].stock, g.sales) })
    }

    @Test
    fun confirmingRefusesWithoutAddressOrBeyondTheStock() {
        // A buyer without an address sees addAddressTv. Submitting is refused, and 200 ms later
        // there is still no order.
        val buyer = Shop.buyer(withAddress = false)
        val (video, g, s) = Shop.product("scarce", largeStock = 1)
        val a = buyNow(g.id, s[0].id, 1, video.id)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.addAddressTv).visibility)
        tap(a.findViewById(R.id.submit))
        assertEquals("请选择收货地址", toast())
        Host.idle(java.time.Duration.ofMillis(200))
        assertTrue(orders(buyer).isEmpty())

        // Asks for 2 of the large spec, whose stock is 1. The screen refuses while loading,
        // without any tap.
        val intent = Intent(RuntimeEnvironment.getApplication(), ConfirmOrderActivity::class.java)
            .putExtra("settlement_type", "1").putExtra("goods_id", g.id.toString()).putExtra("num", "2")
            .putExtra("goods_space", s[1].id.toString()).putExtra("video_id", video.id.toString())
        Robolectric.buildActivity(ConfirmOrderActivity::class.java, intent).setup()
        assertTrue(idleUntil { toast() == "库存不足" })
    }
}
