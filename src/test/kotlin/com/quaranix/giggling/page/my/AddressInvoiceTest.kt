/*
 * Exercises the delivery-address list and form and the invoice-title list and form, checking each
 * screen against the shared Shop.store. A list opens its form through an add or edit control; the
 * form is filled and saved, then Shop.deliver hands the finished form's result back to the list,
 * which reloads. Each flow checks both the visible rows and the stored records, and every store
 * read is done inside synchronized(store). The validation tests leave one field wrong per pass,
 * expect one toast each, and then check that nothing was saved.
 */
package com.quaranix.giggling.page.my

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quaranix.giggling.R
import com.quaranix.giggling.dialog.HintDialog
import com.quaranix.giggling.entity.AddressEntity
import com.quaranix.giggling.entity.InvoiceEntity
import com.quaranix.giggling.support.Host
import com.quaranix.giggling.support.Host.idleUntil
import com.quaranix.giggling.support.Shop
import com.quaranix.giggling.support.Shop.count
import com.quaranix.giggling.support.Shop.row
import com.quaranix.giggling.support.Shop.tap
import com.quaranix.giggling.support.Shop.toast
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Delivery addresses (job 27) and invoice titles (job 28), opened as ConfirmOrderActivity opens them. */
@RunWith(RobolectricTestRunner::class)
class AddressInvoiceTest {
    private val store = Shop.store

    /**
     * Each pair is a view id and the text to put in that EditText, applied in the order given.
     */
    private fun fill(a: Activity, vararg fields: Pair<Int, String>) = fields.forEach { (id, value) -> a.findViewById<EditText>(id).setText(value) }

    /**
     * The 300 ms idle lets the first load land before the test reads rows.
     */
    private fun addresses(): AddressListActivity =
        Robolectric.buildActivity(AddressListActivity::class.java).setup().get().also { Host.idle(java.time.Duration.ofMillis(300)) }

    /** Saves AddAddressActivity (opened from [list]) and hands its result back. */
    private fun save(list: AddressListActivity, edit: AddAddressActivity, toastText: String) {
        // Order matters: the form must finish and show its toast before its result is delivered to
        // the list, which then reloads.
        tap(edit.findViewById(R.id.save))
        assertTrue(idleUntil { edit.isFinishing })
        assertEquals(toastText, toast())
        Shop.deliver(edit, list)
    }

    @Test
    fun addressesAreAddedEditedMadeDefaultDeletedAndPicked() {
        // The buyer starts with no saved addresses, so the list begins empty.
        val buyer = Shop.buyer(withAddress = false)
        val list = addresses()
        val rows = list.findViewById<RecyclerView>(R.id.recycler)
        tap(list.findViewById<Button>(R.id.btn_add_address))
        val add = Host.next(list) as AddAddressActivity
        // The name has spaces at both ends, while the stored name below has none, so saving trims
        // it.
        fill(add, R.id.nameEt to " Li Lei ", R.id.phoneEt to "13800000000", R.id.address_detail to "1 Road")
        // The first address is saved with the default switch on and the second with it off; the
        // store records them as isDefault "1" and "2".
        add.findViewById<Switch>(R.id.swich).isChecked = true
        save(list, add, "添加成功")
        tap(list.findViewById<Button>(R.id.btn_add_address))
        val second = Host.next(list) as AddAddressActivity
        fill(second, R.id.nameEt to "Han Mei", R.id.phoneEt to "13900000000", R.id.address_detail to "2 Street")
        second.findViewById<Switch>(R.id.swich).isChecked = false
        save(list, second, "添加成功")
        assertTrue(idleUntil { count(rows) == 2 })
        // saved is read once here, and later assertions read this same list again rather than
        // fetching anew.
        val saved = synchronized(store) { store.shop.addressesOf(buyer) }
        assertEquals(listOf("Li Lei" to "1", "Han Mei" to "2"), synchronized(store) { saved.map { it.name to it.isDefault } })
        assertEquals("收货人：Li Lei", row(rows, 0).findViewById<TextView>(R.id.item_name).text.toString())

        // Set the second as default: only one default remains.
        tap(row(rows, 1).findViewById<RadioButton>(R.id.item_default_address))
        // Making the second row default must uncheck the first, leaving a single "1", now on the
        // second record.
        assertTrue(idleUntil { !row(rows, 0).findViewById<RadioButton>(R.id.item_default_address).isChecked })
        assertEquals(listOf("2", "1"), synchronized(store) { saved.map { it.isDefault } })

        // Edit the first one: the form opens filled in.
        tap(row(rows, 0).findViewById(R.id.item_btn_edit))
        // The edit form opens filled in from the row; saving gives the edit toast, and both the
        // row and the record show the new detail.
        val edit = Host.next(list) as AddAddressActivity
        assertEquals("1 Road", edit.findViewById<EditText>(R.id.address_detail).text.toString())
        fill(edit, R.id.address_detail to "9 Avenue")
        save(list, edit, "修改成功")
        assertTrue(idleUntil { row(rows, 0).findViewById<TextView>(R.id.item_address).text.toString() == "收货地址：9 Avenue" })
        assertEquals("9 Avenue", synchronized(store) { saved[0].address })

        // Delete after the confirmation.
        tap(row(rows, 0).findViewById(R.id.item_btn_delete))
        // Delete waits for a confirmation that Shop.confirm accepts, after which one row and one
        // record remain.
        Shop.confirm(list)
        assertTrue(idleUntil { count(rows) == 1 })
        assertEquals(listOf("Han Mei"), synchronized(store) { store.shop.addressesOf(buyer).map { it.name } })

        // A tap on a row returns it to the caller.
        tap(row(rows, 0))
        // Tapping the remaining row finishes the list with RESULT_OK and the address as the
        // serializable "data" extra.
        assertTrue(list.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(list).resultCode)
        assertEquals("Han Mei", (shadowOf(list).resultIntent.getSerializableExtra("data") as AddressEntity.Data).name)
    }

    @Test
    fun addressFormNeedsNamePhoneAndAddress() {
        val buyer = Shop.buyer(withAddress = false)
        // The form is built without extras, so it is in add mode; the same instance is reused
        // across all three passes.
        val add = Robolectric.buildActivity(AddAddressActivity::class.java).setup().get()
        // Each case blanks one required field with empty or space-only text, in the order name,
        // phone, address, so spaces count as missing and only that field's toast is expected.
        for ((fields, message) in listOf(
            listOf(" ", "13800000000", "1 Road") to "请输入收货人",
            listOf("Li Lei", "  ", "1 Road") to "请输入收货人手机号",
            listOf("Li Lei", "13800000000", " ") to "请输入详细地址"
        )) {
            fill(add, R.id.nameEt to fields[0], R.id.phoneEt to fields[1], R.id.address_detail to fields[2])
            tap(add.findViewById(R.id.save))
            assertEquals(message, toast())
        }
        // The idle gives any save request time to reach the store before the store is checked
        // empty.
        Host.idle(java.time.Duration.ofMillis(200))
        assertTrue(synchronized(store) { store.shop.addressesOf(buyer).isEmpty() })
    }

    private fun invoices(): InvoiceActivity {
        // The list is opened with type "2"; both stored titles below carry that same type.
        val intent = Intent(RuntimeEnvironment.getApplication(), InvoiceActivity::class.java).putExtra("type", "2")
        return Robolectric.buildActivity(InvoiceActivity::class.java, intent).setup().get().also { Host.idle(java.time.Duration.ofMillis(300)) }
    }

    /**
     * Fields in the order the form checks them; invoiceFormNeedsEveryField pairs them by index
     * with its messages.
     */
    private val invoiceFields = listOf(R.id.piao_name, R.id.piao_address, R.id.piao_phone, R.id.piao_name_yinhang, R.id.piao_number_yinhang, R.id.piao_shuihao)

    @Test
    fun invoiceTitlesAreAddedDeletedAndUsed() {
        val buyer = Shop.buyer(withAddress = false)
        val list = invoices()
        val rows = list.findViewById<RecyclerView>(R.id.recyclerview)
        for (name in listOf("ACME", "Globex")) {
            // The add button is found by its text anywhere in the window rather than by id;
            // single() requires exactly one such view.
            val button = arrayListOf<View>().also { list.window.decorView.findViewsWithText(it, "添加发票抬头", View.FIND_VIEWS_WITH_TEXT) }
            tap(button.single())
            val add = Host.next(list) as AddInvoiceActivity
            // zip pairs each of the six fields with one value; rightTitle is the form's save
            // control.
            invoiceFields.zip(listOf(name, "3 Lane", "010-1", "Bank", "6222", "91X")).forEach { (id, v) -> fill(add, id to v) }
            tap(add.findViewById(R.id.rightTitle))
            assertTrue(idleUntil { add.isFinishing })
            assertEquals("添加成功", toast())
            Shop.deliver(add, list)
        }
        assertTrue(idleUntil { count(rows) == 2 })
        // The last title added shows first, while the store keeps both with type "2".
        assertEquals("Globex", row(rows, 0).findViewById<TextView>(R.id.invoice_head_name).text.toString())
        assertEquals(listOf("2", "2"), synchronized(store) { store.shop.invoicesOf(buyer).map { it.type } })

        tap(row(rows, 0).findViewById(R.id.add_delete))
        Shop.confirm(list)
        assertTrue(idleUntil { count(rows) == 1 })
        // Once deletion is confirmed, no HintDialog may be left in the fragment manager.
        assertTrue(list.supportFragmentManager.fragments.none { it is HintDialog })
        assertEquals(listOf("ACME"), synchronized(store) { store.shop.invoicesOf(buyer).map { it.companyName } })

        // Using a title finishes the list with that title in the "data" extra.
        tap(row(rows, 0).findViewById(R.id.add_use))
        assertTrue(list.isFinishing)
        assertEquals("ACME", (shadowOf(list).resultIntent.getSerializableExtra("data") as InvoiceEntity.Data).companyname)
    }

    @Test
    fun invoiceFormNeedsEveryField() {
        val buyer = Shop.buyer(withAddress = false)
        val add = Robolectric.buildActivity(AddInvoiceActivity::class.java, Intent().putExtra("type", "2")).setup().get()
        val messages = listOf("请填写公司名称", "请填写地址", "请填写公司电话", "请填写开户银行", "请填写银行账户", "请填写税号")
        for (empty in invoiceFields.indices) {
            // Each pass leaves the field at index empty and fills the rest with "x", so exactly
            // messages[empty] is expected; six fields give six passes.
            invoiceFields.forEachIndexed { i, id -> fill(add, id to if (i == empty) "" else "x") }
            tap(add.findViewById(R.id.rightTitle))
            assertEquals(messages[empty], toast())
        }
        Host.idle(java.time.Duration.ofMillis(200))
        assertTrue(synchronized(store) { store.shop.invoicesOf(buyer).isEmpty() })
    }
}
