package com.quaranix.giggling.support

import android.widget.TextView
import com.quaranix.giggling.R
import org.robolectric.shadows.ShadowToast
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
