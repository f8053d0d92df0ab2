/*
 * Covers after-sales end to end against a TestServer whose store holds the orders and whose
 * filesDir holds uploaded files. A buyer is created and logged in when the test instance is made,
 * and orders are seeded with Orders.place at a status, some given an afterTime. The apply test
 * goes from My orders into SubmitAfterSaleActivity, answers the picture selector with temp photos,
 * submits, and then cancels. The other tests open AfterSaleActivity with type "1", "2" or "3"
 * while the buyer, the merchant or an agent is logged in. Confirmations go through HintDialog's ok
 * button, and list checks poll with idleUntil.
 */
package com.quaranix.giggling.page.my

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.quaranix.giggling.R
import com.quaranix.giggling.dialog.HintDialog
import com.quaranix.giggling.page.MainActivity
import com.quaranix.giggling.page.order.MyOrderActivity
import com.quaranix.giggling.page.order.MyOrderFragment
import com.quaranix.giggling.support.Accounts
import com.quaranix.giggling.support.Host.idle
import com.quaranix.giggling.support.Host.idleUntil
import com.quaranix.giggling.support.Host.next
import com.quaranix.giggling.support.Orders
import com.quaranix.giggling.support.TestServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.OrderRoutes
import java.io.File
import java.nio.file.Files
import java.time.Duration

/** After-sales: applying from My orders with photo proof, cancelling, and the lists of buyer, merchant and agent. */
@RunWith(RobolectricTestRunner::class)
class AfterSaleTest {
    /**
     * JUnit makes a new instance for each test, so every test gets its own server, store and
     * logged-in buyer.
     */
    private val server = TestServer.start()
    private val store = server.store
    private val app = RuntimeEnvironment.getApplication()
    private val buyer = Accounts.user("buyer").also { Accounts.logIn(it) }

    private fun afterSales(type: String): AfterSaleActivity =
        Robolectric.buildActivity(AfterSaleActivity::class.java, Intent(app, AfterSaleActivity::class.java).putExtra("type", type))
            .setup().get()

    /** The rows once [activity]'s list shows [rows] of them. */
    private fun rows(activity: AfterSaleActivity, rows: Int): RecyclerView {
        val rv = activity.findViewById<RecyclerView>(R.id.recycler)
        // Waits until the adapter holds exactly rows entries and, unless zero are expected, the
        // RecyclerView has laid out a child, so getChildAt(0) on the result is usable.
        assertTrue(idleUntil { activity.adapter.data.size == rows && (rows == 0 || rv.childCount > 0) })
        return rv
    }

    private fun text(row: View, id: Int) = row.findViewById<TextView>(id).text.toString()

    private fun shows(row: View, id: Int) = row.findViewById<View>(id).visibility == View.VISIBLE

    private fun okInHint(activity: FragmentActivity) {
        // A short idle lets the dialog fragment attach; ok is then clicked on the most recently
        // added HintDialog.
        idle(Duration.ofMillis(100))
        activity.supportFragmentManager.fragments.filterIsInstance<HintDialog>().last().requireView()
            .findViewById<View>(R.id.ok_btn).performClick()
    }

    /**
     * getValue throws if the store has no order with this id.
     */
    private fun status(id: Int) = synchronized(store) { store.shop.orders.getValue(id).status }

    /** Picks [count] photos through the add cell, its sheet's "相册" and the picture selector's answer. */
    private fun pickPhotos(activity: SubmitAfterSaleActivity, count: Int) {
        val grid = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // Position 0 of the photo grid is the add cell; its click opens a sheet, and the item at
        // index 1 is the album choice.
        grid.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val sheet = ShadowDialog.getLatestDialog()
        // The sheet's list is looked up by the platform list id first, otherwise by walking the
        // dialog's view tree with findListView.
        val items = sheet.findViewById<ListView>(android.R.id.list) ?: (sheet.window!!.decorView as View).findListView()
        items.performItemClick(null, 1, 1)
        // The picker is only recorded as started for a result; the test answers it itself with
        // RESULT_OK and the LocalMedia list, and expects request code 188.
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals(188, picker.requestCode)
        val photos = (1..count).map { i ->
            val file = File.createTempFile("proof$i", ".jpg").apply { writeBytes(ByteArray(64) { (it * i).toByte() }); deleteOnExit() }
            LocalMedia().apply { path = file.path; compressPath = file.path; mimeType = "image/jpeg"; isCompressed = true }
        }
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, PictureSelector.putIntentResult(photos))
    }

    private fun View.findListView(): ListView =
        if (this is ListView) this else (0 until (this as android.view.ViewGroup).childCount).asSequence()
            .mapNotNull { runCatching { getChildAt(it).findListView() }.getOrNull() }.first()

    @Test
    fun applyingForAnAfterSaleUploadsThePhotosAndCancellingTakesItBack() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val order = Orders.place(buyer, "4")
        val orders = Robolectric.buildActivity(MyOrderActivity::class.java, Intent(app, MyOrderActivity::class.java).putExtra("type", "1"))
            .setup().get()
        // The fragment at position 0 must show the one status "4" order; its right button opens
        // the application form.
        val fragment = orders.supportFragmentManager.fragments.filterIsInstance<MyOrderFragment>().single { it.postion == 0 }
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        assertTrue(idleUntil { list.childCount == 1 })
        list.getChildAt(0).findViewById<View>(R.id.ordernext_btn_right).performClick()
        val apply = next(orders) as SubmitAfterSaleActivity

        // The screen's checks, in order: a reason, then at least one photo.
        val submit = apply.findViewById<View>(R.id.dialog_submit)
        // The checks run in order: with no reason, the reason toast shows; with a reason but no
        // photos, the photo toast shows.
        submit.performClick()
        assertEquals("请输入售后原因", Orders.toast())
        apply.findViewById<EditText>(R.id.dialog_content).setText("屏幕碎了")
        Thread.sleep(600) // the click throttle
        submit.performClick()
        assertEquals("请上传图片凭证", Orders.toast())

        pickPhotos(apply, 2)
        // A photo gone by the time it is sent fails its upload: the screen says so and applies for nothing.
        val gone = File(apply.imgLists[1].compressPath)
        val photo = gone.readBytes()
        gone.delete()
        Thread.sleep(600)
        submit.performClick()
        assertTrue(idleUntil { Orders.toast() == "上传失败，请重试" })
        // After the failed upload the loading image is hidden and the order stays at status "4";
        // restoring the file then lets the same screen submit.
        assertEquals(View.GONE, apply.findViewById<View>(R.id.loading_image).visibility)
        assertEquals("4", status(order.id))
        gone.writeBytes(photo)
        Thread.sleep(600)
        submit.performClick()
        assertTrue(idleUntil { apply.isFinishing })
        assertEquals("售后申请已提交", Orders.toast())
        val saved = synchronized(store) { store.shop.orders.getValue(order.id) }
        // The stored order now has status "7", the reason and salesType "1"; salesImgs is a
        // comma-separated list of two keys, each a 64-byte file under the server's filesDir, so
        // both photos arrived whole.
        assertEquals("7", synchronized(store) { saved.status })
        assertEquals("屏幕碎了", synchronized(store) { saved.salesReason })
        assertEquals("1", synchronized(store) { saved.salesType })
        val keys = synchronized(store) { saved.salesImgs }.split(',')
        assertEquals(2, keys.size)
        assertTrue(keys.all { Files.size(server.filesDir.resolve(it)) == 64L })

        // My orders reloads: the row is awaiting the after-sale and can take it back.
        assertTrue(idleUntil { text(list.getChildAt(0), R.id.statue) == "售后申请中" })
        // The reloaded row's right button now offers cancel, and confirming it in the hint dialog
        // moves the order to status "10".
        assertEquals("取消售后", text(list.getChildAt(0), R.id.ordernext_btn_right))
        list.getChildAt(0).findViewById<View>(R.id.ordernext_btn_right).performClick()
        okInHint(orders)
        assertTrue(idleUntil { text(list.getChildAt(0), R.id.statue) == "售后取消" })
        assertEquals("10", status(order.id))
    }

    @Test
    fun theBuyersAfterSalesOpenFromTheUserMenuAndCanBeCancelledThere() {
        // Only the first order is given an afterTime, and the list below is expected to hold one
        // row, that order.
        val applied = Orders.place(buyer, "7").also { synchronized(store) { it.afterTime = System.currentTimeMillis() } }
        Orders.place(buyer, "4")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.mine).performClick()
        idle(Duration.ofSeconds(1))
        // After the one-second idle lets the Mine tab load, the user menu's item at adapter
        // position 2 opens the buyer's after-sales list.
        main.findViewById<RecyclerView>(R.id.recycler_user).findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        val sales = next(main) as AfterSaleActivity

        val row = rows(sales, 1).getChildAt(0)
        assertEquals(applied.orderNum, text(row, R.id.order_number))
        assertEquals("售后申请中", text(row, R.id.statue))
        row.findViewById<View>(R.id.ordernext_btn_right).performClick()
        okInHint(sales)
        assertTrue(idleUntil { text(rows(sales, 1).getChildAt(0), R.id.statue) == "售后取消" })
        assertEquals("10", status(applied.id))
    }

    @Test
    fun aRowShowsTheTrackingLineAgainForAnOrderWithLogistics() {
        Orders.place(buyer, "7").also { synchronized(store) { it.afterTime = System.currentTimeMillis() } }
        val sales = afterSales("1")
        // The first after-sale has no logistics, so its tracking line is hidden.
        assertFalse(shows(rows(sales, 1).getChildAt(0), R.id.kuaidinumber))
        // A shipped order's after-sale comes first in the reload, in the row the other one used.
        Orders.place(buyer, "7").also { synchronized(store) { it.afterTime = System.currentTimeMillis(); it.logisticsName = "顺丰"; it.logisticsNum = "SF1" } }
        // Calling onRefresh directly reloads the list without a swipe; row 0 must then show both
        // the tracking number and the unit price.
        sales.onRefresh(sales.findViewById(R.id.smartRefreshLayout))
        val rv = rows(sales, 2)
        assertTrue(idleUntil { text(rv.getChildAt(0), R.id.kuaidinumber) == "单号SF1" })
        assertTrue(shows(rv.getChildAt(0), R.id.kuaidinumber) && shows(rv.getChildAt(0), R.id.order_unit_price))
    }

    @Test
    fun merchantAndAgentSeeTheAfterSalesOfTheirShopAndTheAgentOnlyReads() {
        val merchant = Accounts.user("merchant")
        val goods = Orders.goodsOf(merchant)
        // Two orders use the merchant's goods and only one of those has an afterTime, so the
        // merchant's list ("2") shows one row, under the buyer's name.
        val order = Orders.place(buyer, "7", goods = goods).also { synchronized(store) { it.afterTime = System.currentTimeMillis() } }
        Orders.place(buyer, "4", goods = goods)
        Orders.place(buyer, "7").also { synchronized(store) { it.afterTime = System.currentTimeMillis() } }
        Accounts.logIn(merchant)
        val shop = rows(afterSales("2"), 1).getChildAt(0)
        assertEquals(synchronized(store) { buyer.userName }, text(shop, R.id.user_name))
        assertEquals("售后申请中", text(shop, R.id.statue))

        val agent = Accounts.user("agent")
        Accounts.logIn(agent)
        // The agent link is made and approved directly in the store: applyAgent creates it and
        // check is passed "2" and "10".
        synchronized(store) { store.merchants.check(store.merchants.applyAgent(agent, merchant.id), "2", "10") }
        val row = rows(afterSales("3"), 1).getChildAt(0)
        assertEquals(order.orderNum, text(row, R.id.order_number))
        // The agent's row is the merchant's after-sale, but it shows neither the right action
        // button nor delete.
        assertFalse(shows(row, R.id.ordernext_btn_right) || shows(row, R.id.order_btn_delete))

        // An agent of the merchant's salesperson sees that company's after-sales too.
        val salesAgent = Accounts.user("sales agent")
        synchronized(store) {
            // A salesperson is added under the merchant and the new agent is linked to that
            // salesperson, not to the merchant; the agent list must still show the merchant's
            // order.
            val salesperson = Accounts.user("salesperson").also { store.merchants.addSale(merchant, it, "10", "other/a.jpg", "other/b.jpg") }
            store.merchants.check(store.merchants.applyAgent(salesAgent, salesperson.id), "2", "10")
        }
        Accounts.logIn(salesAgent)
        assertEquals(order.orderNum, text(rows(afterSales("3"), 1).getChildAt(0), R.id.order_number))
    }
}
