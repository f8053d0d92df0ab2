/*
 * Drives a company's merchant screens, reached from the Me tab's enterprise panel, against the
 * store that answers the app's requests. Each test makes a company with one product through
 * company(), then opens panel row 0 for orders (MyOrderActivity) or row 1 for goods
 * (MerchantGoodsActivity). It taps views and waits with idleUntil until the screen or the store
 * shows the answer. Every read or write of store objects holds the store's lock. Checks made on
 * the device are read with lastToast right after a click, and answers from the server with toast.
 */
package com.quaranix.giggling.page.my

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quaranix.giggling.R
import com.quaranix.giggling.page.order.MyOrderActivity
import com.quaranix.giggling.page.order.MyOrderFragment
import com.quaranix.giggling.support.Accounts
import com.quaranix.giggling.support.Host
import com.quaranix.giggling.support.Host.idleUntil
import com.quaranix.giggling.support.Host.next
import com.quaranix.giggling.support.Merchants.company
import com.quaranix.giggling.support.Merchants.meTab
import com.quaranix.giggling.support.Merchants.order
import com.quaranix.giggling.support.Merchants.pickPhoto
import com.quaranix.giggling.support.Merchants.rows
import com.quaranix.giggling.support.Merchants.store
import com.quaranix.giggling.support.Merchants.tapRow
import com.quaranix.giggling.support.Merchants.lastToast
import com.quaranix.giggling.support.Merchants.toast
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubserver.Goods
import stubserver.User
import java.io.File

/** A company's shop from the Me tab's enterprise panel: orders and shipping, goods on and off the shelf, editing a product. */
@RunWith(RobolectricTestRunner::class)
class MerchantShopTest {

    /** Opens item [position] of the enterprise panel. */
    private fun panel(user: User, position: Int): Activity {
        // The started screen is taken from the Me tab's host activity, so callers cast it to what
        // that row opens: row 0 orders, row 1 goods in these tests.
        val me = meTab(user)
        val panel = me.requireView().findViewById<RecyclerView>(R.id.recycler_qiye)
        tapRow(panel, position)
        return next(me.requireActivity())
    }

    private fun ordersShown(orders: MyOrderActivity): RecyclerView {
        // The first MyOrderFragment whose postion is 0 is the page the tests read; first throws if
        // no such fragment is attached yet.
        val all = orders.supportFragmentManager.fragments.filterIsInstance<MyOrderFragment>().first { it.postion == 0 }
        val list = all.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // Fails the test if idleUntil gives up before a row is bound.
        assertTrue(idleUntil { rows(list) > 0 })
        return list
    }

    /**
     * Sets the text directly, without key events; the screen reads the field only when its button
     * is clicked.
     */
    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    private fun tap(view: View) {
        // The helper waits 510 ms before clicking. The tests use it for a second or later press of
        // a button whose first press used performClick directly.
        Thread.sleep(510)
        view.performClick()
    }

    @Test
    fun aPaidOrderIsShippedWithItsCourierAndNumber() {
        val (boss, goods) = company()
        // An order in status "2", which the test treats as paid, the state the shipping button
        // acts on.
        val paid = order(goods, "2")
        val orders = panel(boss, 0) as MyOrderActivity
        val list = ordersShown(orders)
        assertEquals(1, rows(list))
        // Taps the row's ordernext_btn_right; the dialog it opens is searched in the whole
        // activity, not in the row.
        tapRow(list, 0, R.id.ordernext_btn_right)
        val yes = orders.findViewById<View>(R.id.dialog_btn_yes)
        // With both fields empty, the courier company is checked before the tracking number.
        yes.performClick()
        assertEquals("快递公司不能为空", lastToast())
        orders.type(R.id.dleliver_gs, "顺丰")
        tap(yes)
        assertEquals("快递单号不能为空", lastToast())
        orders.type(R.id.dleliver_dh, "SF1234567")
        tap(yes)
        // Shipping moves the order to status "3" and stores both typed values; the row then
        // reloads to show 待收货.
        assertTrue(idleUntil { synchronized(store) { paid.status == "3" } })
        assertEquals("顺丰" to "SF1234567", synchronized(store) { paid.logisticsName to paid.logisticsNum })
        assertTrue(idleUntil {
            list.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<TextView>(R.id.statue)?.text == "待收货"
        })
    }

    @Test
    fun anOrderTheBuyerCancelledMeanwhileIsNotShipped() {
        val (boss, goods) = company()
        val paid = order(goods, "2")
        val orders = panel(boss, 0) as MyOrderActivity
        tapRow(ordersShown(orders), 0, R.id.ordernext_btn_right)
        // The status changes after the dialog opened but before the confirm, so only the server
        // can refuse the shipment; logisticsNum stays empty.
        synchronized(store) { paid.status = "5" }
        orders.type(R.id.dleliver_gs, "顺丰")
        orders.type(R.id.dleliver_dh, "SF1")
        orders.findViewById<View>(R.id.dialog_btn_yes).performClick()
        toast("该订单不是待发货状态")
        assertEquals("", synchronized(store) { paid.logisticsNum })
    }

    private fun textAt(list: RecyclerView, position: Int, id: Int) =
        list.findViewHolderForAdapterPosition(position)?.itemView?.findViewById<TextView>(id)?.text

    /** A company's tea set (sold 7 times) and newer cup on its goods screen, sorted by sales: the tea set first. */
    private fun goodsBySales(): Triple<Goods, Goods, MerchantGoodsActivity> {
        val (boss, tea) = company()
        // The cup is added after the tea set, with one spec holding 9 in stock, so it is the newer
        // product.
        val cup = synchronized(store) {
            val v = store.videos.add(boss, "2", "杯子", "video/c.jpg", "video/c.mp4")
            store.videos.addGoods(v, "玻璃杯", "20.00", "15.00").also { store.videos.addSpec(it, "大", "0", 9) }
        }
        // Seven sales put the tea set ahead of the cup, which has none, once the list is sorted by
        // sales.
        synchronized(store) { tea.sales = 7 }
        val goods = panel(boss, 1) as MerchantGoodsActivity
        val list = goods.findViewById<RecyclerView>(R.id.recycler)
        // The list first shows newest first, so the cup heads it before any sort is chosen.
        assertTrue(idleUntil { rows(list) == 2 && textAt(list, 0, R.id.item_name) == "玻璃杯" })
        // rb2 sorts by sales and puts the tea set in row 0.
        goods.findViewById<View>(R.id.rb2).performClick()
        assertTrue(idleUntil { textAt(list, 0, R.id.item_name) == "青瓷茶具" })
        return Triple(tea, cup, goods)
    }

    @Test
    fun goodsAreListedSortedAndTakenOffTheShelf() {
        val (tea, cup, goods) = goodsBySales()
        val list = goods.findViewById<RecyclerView>(R.id.recycler)
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        // The tea set's stock as company() creates it.
        assertEquals("库存：8", row.findViewById<TextView>(R.id.item_inventory).text)
        assertEquals("下架", row.findViewById<TextView>(R.id.item_upDown).text)
        // While a product is on sale its button reads 下架. The press sets its status to "2" and the
        // label to 上架, and leaves the cup at "1".
        row.findViewById<View>(R.id.shang_btn).performClick()
        toast("已下架")
        assertEquals("2", synchronized(store) { tea.status })
        assertTrue(idleUntil { textAt(list, 0, R.id.item_upDown) == "上架" })
        assertEquals("1", synchronized(store) { cup.status })

        // 库存 sorts by stock, the most first: the cup's stock drops to 1, below the tea set's 8.
        synchronized(store) { cup.specs[0].stock = 1 }
        // rb4 re-queries after the store change, so the cup's new stock of 1 puts it in row 1
        // under the tea set's 8.
        goods.findViewById<View>(R.id.rb4).performClick()
        assertTrue(idleUntil { textAt(list, 0, R.id.item_name) == "青瓷茶具" && textAt(list, 1, R.id.item_inventory) == "库存：1" })
    }

    @Test
    fun aShelfChangeAnsweredAfterTheListWasResortedTouchesNoOtherProduct() {
        val (tea, cup, goods) = goodsBySales()
        val list = goods.findViewById<RecyclerView>(R.id.recycler)
        // Sorted back to the newest first, then the tea set taken off the shelf, before either is answered.
        Host.inOrder {
            // rb1 sorts newest first, which will put the cup back on top.
            goods.findViewById<View>(R.id.rb1).performClick()
            // Row 0 is still the tea set under the sales order, so this is the product the shelf
            // request names.
            list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.shang_btn).performClick()
        }
        toast("已下架")
        // Once both answers are in, row 0 is the cup again; its label must still read 下架, because
        // the tea set's answer must not be applied to whatever now sits in row 0.
        assertTrue(idleUntil { textAt(list, 0, R.id.item_name) == "玻璃杯" })
        assertEquals("下架", textAt(list, 0, R.id.item_upDown))
        // Only the tea set changed status: cup "1", tea set "2".
        assertEquals("1" to "2", synchronized(store) { cup.status to tea.status })
    }

    private fun editor(boss: User): EditeActivity {
        val goods = panel(boss, 1) as MerchantGoodsActivity
        // Row 0 of the newest-first list is the company's only product when no other goods were
        // added.
        tapRow(goods.findViewById(R.id.recycler), 0, R.id.bianji_btn)
        val edit = next(goods) as EditeActivity
        // Ready once the title field is filled and both of the product's specs are bound.
        assertTrue(idleUntil { edit.findViewById<EditText>(R.id.et_good_title).text.isNotEmpty() && rows(edit.findViewById(R.id.recycler_guige)) == 2 })
        return edit
    }

    /** The editor's photo grid, laid out with the product's photo and the add cell. */
    private fun photos(edit: EditeActivity): RecyclerView = edit.findViewById<RecyclerView>(R.id.recycler).also { grid ->
        assertTrue(idleUntil { grid.findViewHolderForAdapterPosition(1) != null })
    }

    /**
     * Fills the spec row at position; it first waits until that row has a bound holder, since a
     * row just added may not be laid out yet.
     */
    private fun spec(edit: Activity, position: Int, name: String, price: String, stock: String) {
        val specs = edit.findViewById<RecyclerView>(R.id.recycler_guige)
        assertTrue(idleUntil { specs.findViewHolderForAdapterPosition(position) != null })
        val row = specs.findViewHolderForAdapterPosition(position)!!.itemView
        row.findViewById<EditText>(R.id.tv_gui_name).setText(name)
        row.findViewById<EditText>(R.id.tv_price).setText(price)
        row.findViewById<EditText>(R.id.tv_kuchun).setText(stock)
    }

    @Test
    fun aProductIsEditedWithANewPhotoAndSpec() {
        val (boss, goods) = company()
        // With unit id "2" the editor shows the unit as 件.
        synchronized(store) { goods.unitId = "2" }
        val edit = editor(boss)
        assertEquals("99.00", edit.findViewById<EditText>(R.id.et_now_price).text.toString())
        assertEquals("件", edit.findViewById<TextView>(R.id.video_danwei).text.toString())
        edit.type(R.id.et_good_title, "青瓷茶具 新款")
        edit.type(R.id.et_now_price, "88.5")
        // Adds an empty third spec row, filled at position 2 below.
        edit.findViewById<View>(R.id.add_btn).performClick()
        spec(edit, 2, "紫", "5", "4")
        val grid = photos(edit)
        // Position 1 is the add cell after the product's existing photo at position 0.
        pickPhoto(edit, grid.findViewHolderForAdapterPosition(1)!!.itemView)
        edit.findViewById<View>(R.id.sub_btn).performClick()
        toast("保存成功")
        assertTrue(edit.isFinishing)
        assertEquals("青瓷茶具 新款" to "88.5", synchronized(store) { goods.title to goods.nowPrice })
        // The product's existing photo key stays first; the newly picked one is uploaded and
        // stored under an img/ key.
        assertEquals("goods/a.jpg", synchronized(store) { goods.imgs[0] })
        assertTrue(synchronized(store) { goods.imgs[1].startsWith("img/") })
        // The new spec is appended after the two existing ones, with its stock of 4.
        assertEquals(listOf("白", "青", "紫"), synchronized(store) { goods.specs.map { it.descript } })
        assertEquals(4, synchronized(store) { goods.specs[2].stock })
    }

    @Test
    fun aFailedUploadOrARefusedSaveCanBeSentAgain() {
        val (boss, goods) = company()
        val edit = editor(boss)
        val grid = photos(edit)
        pickPhoto(edit, grid.findViewHolderForAdapterPosition(1)!!.itemView)
        // The new photo is gone by the time it is sent: its upload fails, and the screen says so.
        val photo = File(edit.selectList[0].compressPath)
        val bytes = photo.readBytes()
        photo.delete()
        val save = edit.findViewById<View>(R.id.sub_btn)
        save.performClick()
        toast("上传失败，请重试")
        // The loading image is hidden again after the failure, so the save button can be pressed
        // again.
        assertEquals(View.GONE, edit.findViewById<View>(R.id.loading_image).visibility)
        photo.writeBytes(bytes)
        // Uploaded, then refused for the price; corrected, it is saved with the photo already sent.
        edit.type(R.id.et_now_price, "12.")
        tap(save)
        toast("现价格式不正确")
        edit.type(R.id.et_now_price, "12.5")
        tap(save)
        toast("保存成功")
        // Exactly two images: the old one and a single uploaded copy, although save was pressed
        // three times.
        assertTrue(synchronized(store) { goods.imgs.size == 2 && goods.imgs[1].startsWith("img/") })
    }

    @Test
    fun aProductWhosePhotoIsReplacedIsSaved() {
        val (boss, goods) = company()
        val edit = editor(boss)
        val grid = photos(edit)
        // Deleting the only photo leaves just the add cell, now at position 0.
        grid.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.iv_del).performClick()
        assertTrue(idleUntil { grid.adapter!!.itemCount == 1 && grid.findViewHolderForAdapterPosition(0) != null })
        pickPhoto(edit, grid.findViewHolderForAdapterPosition(0)!!.itemView)
        edit.findViewById<View>(R.id.sub_btn).performClick()
        toast("保存成功")
        // single() fails unless the product ends with exactly one image, the new upload.
        assertTrue(synchronized(store) { goods.imgs.single().startsWith("img/") })
    }

    @Test
    fun anEditorWhoseProductDidNotLoadAsksForAPhoto() {
        val (boss, _) = company()
        Accounts.logIn(boss)
        // Opened directly with goods id "0", which the store does not hold, so the editor shows
        // 商品不存在 and has no photo to keep.
        val intent = Intent(RuntimeEnvironment.getApplication(), EditeActivity::class.java).putExtra("goods_id", "0")
        val edit = Robolectric.buildActivity(EditeActivity::class.java, intent).setup().get()
        toast("商品不存在")
        edit.type(R.id.et_good_title, "青瓷茶具")
        edit.type(R.id.et_old_price, "120")
        edit.type(R.id.et_now_price, "99")
        edit.findViewById<View>(R.id.sub_btn).performClick()
        // Title and prices are filled, so the save stops at the missing photo.
        toast("请上传商品图片")
    }

    @Test
    fun theEditorChecksTitleSpecsAndPrices() {
        val (boss, goods) = company()
        val edit = editor(boss)
        val save = edit.findViewById<View>(R.id.sub_btn)
        // An empty title is refused before any spec is checked.
        edit.type(R.id.et_good_title, "")
        save.performClick()
        assertEquals("请输入商品标题", lastToast())
        edit.type(R.id.et_good_title, "青瓷茶具")

        // Row 1 gets an empty name while keeping a price and a stock.
        spec(edit, 1, "", "10", "3")
        tap(save)
        assertEquals("规格参数不能为空", lastToast())
        val specs = edit.findViewById<RecyclerView>(R.id.recycler_guige)
        tapRow(specs, 1, R.id.delete_btn)
        assertTrue(idleUntil { rows(specs) == 1 })
        // Deleting the one remaining spec row is refused with a toast.
        tapRow(specs, 0, R.id.delete_btn)
        assertEquals("最少保留一个规格", lastToast())

        // A price ending in a dot is refused.
        edit.type(R.id.et_now_price, "12.")
        tap(save)
        toast("现价格式不正确")
        // Nothing was saved: the price is still 99.00, and the store still holds two specs
        // although the screen shows one.
        assertEquals("99.00", synchronized(store) { goods.nowPrice })
        assertEquals(2, synchronized(store) { goods.specs.size })
    }
}
