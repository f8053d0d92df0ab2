package com.quaranix.giggling.support

import android.os.Handler
import android.os.Message
import android.widget.TextView
import com.quaranix.giggling.R
import com.quaranix.giggling.dialog.PayOrderPopup
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowViewGroup
import stubserver.Goods
import stubserver.Order
import stubserver.User

/** Orders of the server stand-in put straight into the status a test needs (placing and shipping are other screens). */
object Orders {
    /** A product video of [merchant] with one spec on sale. */
    fun goodsOf(merchant: User): Goods {
        val store = TestServer.start().store
        return synchronized(store) {
            val video = store.videos.add(merchant, "2", "新品", "video/cover1.png", "video/video1.mp4")
            store.videos.addGoods(video, "保温杯", "39.00", "25.50").also { store.videos.addSpec(it, "500ml", "0.00", 100) }
        }
    }

    /** A line of [num] of [goods] (else the first sample goods) bought by [buyer], in [status]. */
    fun place(buyer: User, status: String, num: Int = 2, goods: Goods? = null): Order {
        val store = TestServer.start().store
        return synchronized(store) {
            val shop = store.shop
            val goods = goods ?: store.videos.allGoods().first()
            val address = shop.addressesOf(buyer).firstOrNull() ?: shop.addAddress(buyer, "张三", "13800000000", "北京市朝阳区1号", true)
            shop.addOrder(shop.newOrderNum(), buyer, goods, goods.specs.first(), num, address, 0, "", "1").also { it.status = status }
        }
    }

    /** The text of the latest toast (ToastUtil shows it in its own view). */
    fun toast(): String = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.text_show)?.text?.toString().orEmpty()
}

/**
 * PayOrderPopup.toAlipay with Alipay paying: the served SDK answers not paid here, and Robolectric cannot
 * instrument its obfuscated PayTask to shadow it. [paid] runs first (the stand-in's notice of payment, e.g.
 * `store.shop.markPaid`), then the popup's own handler gets the map a paid Alipay answers. Use with
 * `@Config(shadows = [ShadowPaidOrderPopup::class], instrumentedPackages = ["com.quaranix.giggling.dialog.PayOrderPopup"])`.
 */
@Implements(PayOrderPopup::class)
class ShadowPaidOrderPopup : ShadowViewGroup() {
    @RealObject
    lateinit var popup: PayOrderPopup

    @Implementation
    fun toAlipay(orderInfo: String) {
        Thread {
            paid(orderInfo)
            val handler = PayOrderPopup::class.java.getDeclaredField("mHandler").apply { isAccessible = true }.get(popup) as Handler
            handler.sendMessage(Message.obtain(handler, 111, mapOf("resultStatus" to "9000", "result" to "", "memo" to "")))
        }.start()
    }

    companion object {
        @Volatile
        var paid: (orderInfo: String) -> Unit = {}
    }
}
