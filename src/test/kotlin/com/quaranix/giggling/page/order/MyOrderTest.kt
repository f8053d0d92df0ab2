/*
 * Checks the buyer's My orders screen: which orders each status tab lists, and the pay, cancel,
 * delete, remind, confirm-receipt and rating actions on its rows, each checked against the stub
 * server's order status. The buyer is created and logged in when the test class is built, and
 * orders are placed in the store with a status code: "1" pending, "2" paid, "3" shipped, "4"
 * received. `list` switches the ViewPager tab and waits for that tab's fragment to hold an exact
 * row count. `confirm` taps a row button and accepts the HintDialog it opens. The last test calls
 * the API directly to check the server's refusals without going through the screen.
 */
package com.quaranix.giggling.page.order

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.quaranix.giggling.R
import com.quaranix.giggling.dialog.HintDialog
import com.quaranix.giggling.page.MainActivity
import com.quaranix.giggling.support.Accounts
import com.quaranix.giggling.support.Host.idle
import com.quaranix.giggling.support.Host.idleUntil
import com.quaranix.giggling.support.Host.next
import com.quaranix.giggling.support.Orders
import com.quaranix.giggling.support.ShadowPayOrderPopup
import com.quaranix.giggling.support.TestServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.time.Duration

/** My orders (MyOrderActivity type "1", the buyer's menu): the list by status and the actions on its rows. */
@RunWith(RobolectricTestRunner::class)
class MyOrderTest {
    /**
     * The server starts before the buyer is created, so the buyer exists in its store.
     */
    private val store = TestServer.start().store
    private val buyer = Accounts.user("buyer").also { Accounts.logIn(it) }

    /**
     * Builds the screen straight from an intent with type "1", the buyer's view, skipping the
     * menu.
     */
    private fun myOrders(): FragmentActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), MyOrderActivity::class.java).putExtra("type", "1")
        return Robolectric.buildActivity(MyOrderActivity::class.java, intent).setup().get()
    }

    /** The list of tab [position], once it shows [rows] rows. */
    private fun list(activity: FragmentActivity, position: Int = 0, rows: Int = 1): RecyclerView {
        // Setting the page first makes the pager create that tab's fragment. The short idle lets
        // it attach before the fragment is looked up by `postion`.
        activity.findViewById<ViewPager>(R.id.pager).currentItem = position
        idle(Duration.ofMillis(100))
        val fragment = activity.supportFragmentManager.fragments.filterIsInstance<MyOrderFragment>().single { it.postion == position }
        val rv = fragment.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // With rows > 0 it also waits for the RecyclerView to lay out a child, so `getChildAt(0)`
        // is not null. With rows == 0 only the adapter is checked.
        assertTrue(idleUntil { fragment.adapter.data.size == rows && (rows == 0 || rv.childCount > 0) })
        return rv
    }

    private fun text(row: View, id: Int) = row.findViewById<TextView>(id).text.toString()

    private fun shows(row: View, id: Int) = row.findViewById<View>(id).visibility == View.VISIBLE

    /** Taps [id] on [row], then OK in the confirmation it opens. */
    private fun confirm(activity: FragmentActivity, row: View, id: Int, question: String) {
        row.findViewById<View>(id).performClick()
        idle(Duration.ofMillis(100))
        val hint = activity.supportFragmentManager.fragments.filterIsInstance<HintDialog>().last()
        assertTrue(hint.requireView().findViewById<TextView>(R.id.content_tv).text.toString() == question)
        hint.requireView().findViewById<View>(R.id.ok_btn).performClick()
    }

    /** Opens My orders and pays its pending row on tab [tab] with Alipay, until [result] is toasted. */
    private fun payThePendingRow(result: String, tab: Int = 0): FragmentActivity {
        val orders = myOrders()
        list(orders, tab).getChildAt(0).findViewById<View>(R.id.order_btn_right).performClick()
        orders.findViewById<View>(R.id.dialog_btnPay).performClick()
        assertTrue(idleUntil { Orders.toast() == result })
        return orders
    }

    private fun status(id: Int) = synchronized(store) { store.shop.orders.getValue(id).status }

    @Test
    fun myOrdersOpenFromTheUserMenuAndEachTabShowsItsStatus() {
        // Three buyer orders, one per status, and one pending order of another user that must not
        // be listed.
        val pending = Orders.place(buyer, "1")
        Orders.place(buyer, "2")
        Orders.place(buyer, "3")
        Orders.place(Accounts.user("other"), "1")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.mine).performClick()
        idle(Duration.ofSeconds(1))
        val menu = main.findViewById<RecyclerView>(R.id.recycler_user)
        menu.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val orders = next(main) as MyOrderActivity

        // The all tab shows the buyer's three orders, newest first: status "3", "2", "1".
        val all = list(orders, 0, 3)
        assertEquals("待收货", text(all.getChildAt(0), R.id.statue))
        assertEquals(listOf("3", "2", "1"), (all.adapter as com.chad.library.adapter.base.BaseQuickAdapter<*, *>).data
            .map { (it as com.quaranix.giggling.entity.UserOrderEntity.Data).status })
        val row = list(orders, 1).getChildAt(0)
        assertEquals(pending.orderNum, text(row, R.id.order_number))
        assertEquals("共2件商品", text(row, R.id.order_num2))
        // The total is shown as cents divided by 100.0 with Kotlin's Double formatting. For
        // example, 2550 cents shows as "合计：￥25.5".
        assertEquals("合计：￥" + (pending.totalCents / 100.0), text(row, R.id.order_all_price))
        assertTrue(shows(row, R.id.order_btn_left) && shows(row, R.id.order_btn_right))
        assertEquals("提醒发货", text(list(orders, 2).getChildAt(0), R.id.ordernext_btn_right))
        assertEquals("确认收货", text(list(orders, 3).getChildAt(0), R.id.ordernext_btn_right))
    }

    @Test
    fun theTabsComeBackWithTheirListsWhenMyOrdersIsRecreated() {
        val pending = Orders.place(buyer, "1")
        val intent = Intent(RuntimeEnvironment.getApplication(), MyOrderActivity::class.java).putExtra("type", "1")
        val controller = Robolectric.buildActivity(MyOrderActivity::class.java, intent).setup()
        list(controller.get(), 1)
        controller.recreate()
        // The recreated tab must still carry buyer type "1" and reload its pending order.
        val tab = controller.get().supportFragmentManager.fragments.filterIsInstance<MyOrderFragment>().single { it.postion == 1 }
        assertEquals("1", tab.userType)
        assertTrue(idleUntil { tab.adapter.data.map { it.order_num } == listOf(pending.orderNum) })
    }

    /**
     * PayOrderPopup is not shadowed here, and the payment answers failure, so the order stays at
     * "1".
     */
    @Test
    fun unpaidOrderStaysPendingWhenAlipayAnswersNotPaid() {
        val order = Orders.place(buyer, "1")
        payThePendingRow("支付失败")
        assertEquals("1", status(order.id))
    }

    @Test
    @Config(shadows = [ShadowPayOrderPopup::class], instrumentedPackages = ["com.quaranix.giggling.dialog.PayOrderPopup"])
    fun payingAPendingOrderMovesItToAwaitingShipment() {
        val order = Orders.place(buyer, "1")
        val orders = payThePendingRow("支付成功", tab = 1)
        assertEquals("2", status(order.id))
        // Paid from the 待付款 tab, every tab reloads: 全部 shows it paid, 待发货 lists it.
        assertTrue(idleUntil { text(list(orders).getChildAt(0), R.id.statue) == "待发货" })
        assertEquals(order.orderNum, text(list(orders, 2).getChildAt(0), R.id.order_number))
        // Paying also gives the buyer 10 points as "purchase" events.
        assertEquals(10L, synchronized(store) { store.wallet.events(buyer, "purchase").sumOf { it.points } })
    }

    @Test
    fun cancelThenDeleteAskFirst() {
        val order = Orders.place(buyer, "1")
        val orders = myOrders()
        confirm(orders, list(orders).getChildAt(0), R.id.order_btn_left, "是否确定取消该订单？")
        // A cancelled order stays in the all tab with status "5". Deleting it then empties the
        // list, but the store only sets `deletedByBuyer` and keeps the order.
        assertTrue(idleUntil { text(list(orders).getChildAt(0), R.id.statue) == "订单已取消" })
        assertEquals("5", status(order.id))
        confirm(orders, list(orders).getChildAt(0), R.id.order_btn_delete, "是否确定删除该订单？")
        list(orders, 0, 0)
        assertTrue(synchronized(store) { store.shop.orders.getValue(order.id).deletedByBuyer })
    }

    @Test
    fun remindingToShipSendsNothingAndConfirmingReceiptReceives() {
        val paid = Orders.place(buyer, "2")
        val shipped = Orders.place(buyer, "3")
        val orders = myOrders()
        confirm(orders, list(orders, 2).getChildAt(0), R.id.ordernext_btn_right, "是否提醒商家尽快发货？")
        assertEquals("已通知商家尽快发货，请耐心等待", Orders.toast())
        // A reminder only toasts. The order's status stays "2".
        assertEquals("2", status(paid.id))
        confirm(orders, list(orders, 3).getChildAt(0), R.id.ordernext_btn_right, "是否确定已收到该商品？")
        list(orders, 3, 0)
        // Confirming receipt moves the order to "4". It leaves the shipped tab, and the received
        // tab offers rating.
        assertEquals("4", status(shipped.id))
        assertEquals("订单评价", text(list(orders, 4).getChildAt(0), R.id.ordernext_btn_left))
    }

    @Test
    fun ratingAReceivedOrderNeedsTextAndCompletesIt() {
        val order = Orders.place(buyer, "4")
        val orders = myOrders()
        list(orders).getChildAt(0).findViewById<View>(R.id.ordernext_btn_left).performClick()
        val yes = orders.findViewById<View>(R.id.yes_button)
        yes.performClick()
        assertEquals("评价内容不能为空", Orders.toast())
        // The spaces around the text are trimmed before it is stored.
        orders.findViewById<EditText>(R.id.submit_editext).setText("  很好用  ")
        Thread.sleep(600) // the click throttle
        yes.performClick()
        assertTrue(idleUntil { text(list(orders).getChildAt(0), R.id.statue) == "已完成" })
        assertEquals("很好用", synchronized(store) { store.shop.orders.getValue(order.id).comment })
    }

    @Test
    fun theStandInMovesAnOrderOnlyWhereItsStatusAllows() {
        // The calls go straight to the API, so only the server's rules are checked. `refusal`
        // turns success into "ok" and a failure into its error message.
        val api = com.quaranix.giggling.net.RetrofitClient.getInstance().api
        fun refusal(o: io.reactivex.Observable<*>) = o.map { "ok" }
            .onErrorReturn { (it as com.quaranix.giggling.net.ResultException).errMsg }.blockingFirst()
        val shipped = Orders.place(buyer, "3").id.toString()
        val others = Orders.place(Accounts.user("other"), "1").id.toString()
        assertEquals("当前订单不能取消", refusal(api.cancel_order("asdaklsdfd", shipped)))
        assertEquals("当前订单不能删除", refusal(api.delete_order("asdaklsdfd", shipped)))
        assertEquals("收货后才能评价", refusal(api.order_comment("asdaklsdfd", "好", shipped)))
        assertEquals("当前订单不能申请售后", refusal(api.after_sales("asdaklsdfd", shipped, "坏了", "1", "video/cover1.png")))
        // With an unknown photo path the missing-proof message comes back even though the status
        // is still shipped, so the photo check is answered first.
        assertEquals("图片凭证未上传", refusal(api.after_sales("asdaklsdfd", shipped, "坏了", "1", "img/none.jpg")))
        assertEquals("没有申请中的售后", refusal(api.cancle_sales("asdaklsdfd", shipped)))
        assertEquals("订单不存在", refusal(api.cancel_order("asdaklsdfd", others)))
        // The first receipt succeeds. The same call again is refused, because the order is now
        // received.
        assertEquals("ok", refusal(api.receiving("asdaklsdfd", shipped)))
        assertEquals("订单未发货或已收货", refusal(api.receiving("asdaklsdfd", shipped)))
        // Another user's order reports as not existing and keeps its pending status.
        assertEquals("1", status(others.toInt()))
    }
}
