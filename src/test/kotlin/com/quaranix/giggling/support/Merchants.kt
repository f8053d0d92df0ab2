package com.quaranix.giggling.support

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.luck.picture.lib.entity.LocalMedia
import com.quaranix.giggling.R
import com.quaranix.giggling.dialog.HintDialog
import com.quaranix.giggling.page.MainActivity
import com.quaranix.giggling.page.my.MyFragment
import com.quaranix.giggling.support.Host.idleUntil
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubserver.Goods
import stubserver.Order
import stubserver.User
import java.io.File

/** Merchants, goods and orders of the server stand-in, and the taps the merchant and agent screens need. */
object Merchants {
    val store get() = TestServer.start().store

    /** A certified company ("3", "2") named [company] with a product video whose goods have two specs. */
    fun company(company: String = "星光商贸"): Pair<User, Goods> = synchronized(store) {
        val user = Accounts.user("boss")
        user.identity = "3"
        user.isauthentication = "2"
        user.companyName = company
        user.companyId = user.id.toString()
        val video = store.videos.add(user, "2", "茶具", "video/cover.jpg", "video/v.mp4")
        val goods = store.videos.addGoods(video, "青瓷茶具", "120.00", "99.00")
        goods.imgs.add("goods/a.jpg")
        goods.descript = "一套六件"
        store.videos.addSpec(goods, "白", "0", 5)
        store.videos.addSpec(goods, "青", "10", 3)
        user to goods
    }

    /** An order of [goods]' first spec by a new buyer, in [status] (paid now unless "1"). */
    fun order(goods: Goods, status: String, num: Int = 2): Order = synchronized(store) {
        val buyer = Accounts.user("buyer")
        val address = store.shop.addAddress(buyer, "李四", "13800000000", "杭州西湖", true)
        store.shop.addOrder(store.shop.newOrderNum(), buyer, goods, goods.specs[0], num, address, 0, "", "1").also {
            it.status = status
            if (status != "1") it.payTime = System.currentTimeMillis()
        }
    }

    /** Logs [user] in and opens the Me tab; gives its fragment once the profile is shown. */
    fun meTab(user: User): MyFragment {
        Accounts.logIn(user)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.mine).performClick()
        Host.idle(java.time.Duration.ofMillis(100))
        val me = main.supportFragmentManager.fragments.filterIsInstance<MyFragment>().single()
        assertTrue(idleUntil { me.user_id == user.id.toString() })
        return me
    }

    /** Taps row [position] of [list], or its view [id], once the row is laid out with it. */
    fun tapRow(list: RecyclerView, position: Int, id: Int = 0) {
        val view = { list.findViewHolderForAdapterPosition(position)?.itemView?.let { if (id == 0) it else it.findViewById<View>(id) } }
        assertTrue(idleUntil { view() != null })
        view()!!.performClick()
    }

    /** Rows of data in [list] (an empty view is no row). */
    fun rows(list: RecyclerView): Int = (list.adapter as BaseQuickAdapter<*, *>).data.size

    /** The latest HintDialog of [activity]: taps OK (or cancel). */
    fun answer(activity: FragmentActivity, ok: Boolean = true) {
        Host.idle(java.time.Duration.ofMillis(50))
        val hint = activity.supportFragmentManager.fragments.filterIsInstance<HintDialog>().last()
        hint.requireView().findViewById<View>(if (ok) R.id.ok_btn else R.id.cancel_btn).performClick()
        Host.idle(java.time.Duration.ofMillis(50))
    }

    /** The text of the latest toast (ToastUtil shows it in its own view). */
    fun lastToast(): String? = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.text_show)?.text?.toString()

    /** Waits until a toast reading [text] shows. */
    fun toast(text: String) = assertTrue("toast \"$text\", last: ${lastToast()}", idleUntil { lastToast() == text })

    /** Taps [label], chooses the album in the sheet and answers the picker with a new photo. */
    fun pickPhoto(activity: Activity, label: View) {
        Thread.sleep(850) // PictureSelector ignores a second start within 800 ms
        label.performClick()
        val sheet = ShadowDialog.getLatestDialog() as Dialog
        findList(sheet.window!!.decorView).performItemClick(null, 1, 1)
        val started = shadowOf(activity).nextStartedActivityForResult
        val file = File.createTempFile("photo", ".png").apply { deleteOnExit() }
        file.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val media = LocalMedia().apply {
            path = file.absolutePath
            compressPath = file.absolutePath
            isCompressed = true
            mimeType = "image/png"
        }
        val data = Intent().putParcelableArrayListExtra("extra_result_media", arrayListOf(media))
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, data)
    }

    private fun findList(view: View): ListView = when (view) {
        is ListView -> view
        is android.view.ViewGroup -> (0 until view.childCount).asSequence().mapNotNull {
            runCatching { findList(view.getChildAt(it)) }.getOrNull()
        }.first()
        else -> error("no list")
    }
}
