// Stand-in server (not the real one): the shop's state. Carts, delivery addresses (one default per
// user), invoice titles and orders, with the JSON shapes the app's cart, address, invoice and order
// entities decode. Store reaches it as `store.shop`. Goods, specs and stock live in `store.videos`.
package stubserver

import java.math.BigDecimal

/** Money as a 2-decimal string, e.g. 2550 -> "25.50". */
fun money(cents: Long): String = BigDecimal.valueOf(cents, 2).toPlainString()

/** "25.5" -> 2550; a string that is no number is 0. */
fun cents(price: String): Long = price.toBigDecimalOrNull()?.movePointRight(2)?.toLong() ?: 0L

/** One line of a user's cart (CarGoodslEntity.Data). */
class CartItem(val id: Int, val userId: Int, val goodsId: Int, val specId: Int, val videoId: Int, var num: Int) {
    val createTime = System.currentTimeMillis()
    var updateTime = createTime
}

/** A delivery address (AddressEntity.Data); isDefault "1" yes, "2" no. */
class Address(val id: Int, val userId: Int, var name: String, var phone: String, var address: String) {
    var isDefault = "2"
    val createTime = System.currentTimeMillis()
    var updateTime = createTime
}

/** An invoice title (InvoiceEntity.Data); type as AddInvoiceActivity sends it. */
class Invoice(
    val id: Int, val userId: Int, val type: String, val companyName: String, val companyAddr: String,
    val phone: String, val bank: String, val bankNum: String, val taxNum: String
) {
    val createTime = System.currentTimeMillis()
}

/**
 * One ordered line (a row of UserOrderEntity): one goods spec bought from one merchant. The lines of
 * one submit_order share [orderNum] and are paid together; each has its own [sonOrderNum] and status.
 * Prices are cents fixed at submission; the address is a snapshot.
 */
class Order(
    val id: Int,
    val orderNum: String,
    val sonOrderNum: String,
    val buyerId: Int,
    /** The seller: the author of the product video. */
    val merchantId: Int,
    val companyName: String,
    val goodsId: Int,
    val specId: Int,
    val videoId: Int,
    val title: String,
    val cover: String,
    val num: Int,
    /** Goods price plus spec price, in cents. */
    val unitCents: Long,
    val addressId: Int,
    val name: String,
    val phone: String,
    val address: String,
    /** 0 no invoice, else the Invoice id. */
    val invoiceId: Int,
    val remarks: String,
    /** "1" logistics. */
    val deliveryType: String
) {
    val totalCents: Long get() = unitCents * num
    val postageCents = 0L
    /**
     * "1" 待付款, "2" 待发货, "3" 待收货, "4" 已收货, "5" 订单已取消, "6" 申请售后, "7" 售后申请中,
     * "8" 售后拒绝, "9" 订单关闭, "10" 售后取消, "11" 已完成 (MyOrderFragment's labels).
     */
    var status = "1"
    /** "" until paid; "1" Alipay. */
    var payType = ""
    var payTime = 0L
    var logisticsName = ""
    var logisticsNum = ""
    var comment = ""
    var salesReason = ""
    var salesType = ""
    var salesImgs = ""
    var afterTime = 0L
    /** Hidden from the buyer's list after delete_order. */
    var deletedByBuyer = false
    val createTime = System.currentTimeMillis()
}

class ShopState(private val store: Store) {
    val carts = LinkedHashMap<Int, CartItem>()
    val addresses = LinkedHashMap<Int, Address>()
    val invoices = LinkedHashMap<Int, Invoice>()
    val orders = LinkedHashMap<Int, Order>()
    private var nextCartId = 1
    private var nextAddressId = 1
    private var nextInvoiceId = 1
    private var nextOrderId = 1

    fun cartOf(user: User): List<CartItem> = carts.values.filter { it.userId == user.id }.sortedByDescending { it.id }

    /** Adds [num] of [spec] to [user]'s cart, on top of a line for the same spec. */
    fun addToCart(user: User, goods: Goods, spec: Spec, num: Int): CartItem {
        val line = carts.values.firstOrNull { it.userId == user.id && it.specId == spec.id }
        if (line != null) {
            line.num += num
            line.updateTime = System.currentTimeMillis()
            return line
        }
        return CartItem(nextCartId++, user.id, goods.id, spec.id, goods.videoId, num).also { carts[it.id] = it }
    }

    fun addressesOf(user: User): List<Address> = addresses.values.filter { it.userId == user.id }

    /** Adds an address; the first one, or one added as default, becomes the only default. */
    fun addAddress(user: User, name: String, phone: String, address: String, isDefault: Boolean): Address {
        val a = Address(nextAddressId++, user.id, name, phone, address)
        addresses[a.id] = a
        if (isDefault || addressesOf(user).size == 1) setDefault(a)
        return a
    }

    fun setDefault(a: Address) {
        for (other in addresses.values) if (other.userId == a.userId) other.isDefault = if (other === a) "1" else "2"
    }

    fun invoicesOf(user: User): List<Invoice> = invoices.values.filter { it.userId == user.id }.sortedByDescending { it.id }

    fun addInvoice(
        user: User, type: String, companyName: String, companyAddr: String, phone: String, bank: String, bankNum: String, taxNum: String
    ): Invoice = Invoice(nextInvoiceId++, user.id, type, companyName, companyAddr, phone, bank, bankNum, taxNum).also { invoices[it.id] = it }

    /** Goods price plus spec price, in cents. */
    fun unitCents(goods: Goods, spec: Spec) = cents(goods.nowPrice) + cents(spec.price)

    /** The seller's shop name: the company name, else the user name. */
    fun companyName(merchant: User?) = merchant?.companyName?.ifEmpty { merchant.userName }.orEmpty()

    /** A new order number: date and time plus random digits. */
    fun newOrderNum(): String =
        java.text.SimpleDateFormat("yyyyMMddHHmmss").format(java.util.Date()) + store.digits(6)

    /** Records one ordered line under [orderNum] (see submit_order); stock is taken when paid. */
    fun addOrder(
        orderNum: String, buyer: User, goods: Goods, spec: Spec, num: Int, address: Address, invoiceId: Int, remarks: String, deliveryType: String
    ): Order {
        val video = store.videos.videoOf(goods)
        val merchant = store.users[video.authorId]
        val id = nextOrderId++
        val o = Order(
            id, orderNum, orderNum + "-" + id, buyer.id, video.authorId, companyName(merchant), goods.id, spec.id, video.id,
            goods.title, video.cover, num, unitCents(goods, spec), address.id, address.name, address.phone, address.address,
            invoiceId, remarks, deliveryType
        )
        orders[o.id] = o
        return o
    }

    fun ordersByNum(orderNum: String): List<Order> = orders.values.filter { it.orderNum == orderNum }
    fun order(id: String): Order? = id.toIntOrNull()?.let { orders[it] }

    /** Pays the pending lines of an order or son order number: status "2", pay time, stock taken, sales counted, the buyer's purchase points. */
    fun markPaid(num: String) {
        for (o in orders.values.filter { (it.orderNum == num || it.sonOrderNum == num) && it.status == "1" }) {
            o.status = "2"
            o.payType = "1"
            o.payTime = System.currentTimeMillis()
            store.videos.findSpec(o.specId.toString())?.let { it.stock -= o.num }
            store.videos.findGoods(o.goodsId.toString())?.let { it.sales += o.num }
            store.users[o.buyerId]?.let { store.wallet.earnFor(it, "purchase") }
        }
    }

    private fun time(millis: Long) = if (millis == 0L) "" else store.videos.time(millis)

    /** A CarGoodslEntity.Data row; null when its goods or spec is gone. */
    fun cartShape(call: Call, c: CartItem): Map<String, Any?>? {
        val goods = store.videos.findGoods(c.goodsId.toString()) ?: return null
        val spec = goods.specs.firstOrNull { it.id == c.specId } ?: return null
        val unit = unitCents(goods, spec)
        return linkedMapOf(
            // The unit price: the cart screen multiplies it by num for its totals.
            "all_price" to money(unit),
            "cover_img" to store.videos.fileUrl(call, store.videos.videoOf(goods).cover),
            "create_time" to time(c.createTime),
            "goods_id" to goods.id.toString(),
            "goods_space_id" to spec.id.toString(),
            "id" to c.id.toString(),
            "member_user_id" to c.userId.toString(),
            "now_price" to money(unit),
            "num" to c.num.toString(),
            "price" to spec.price,
            "stock" to spec.stock.toString(),
            "title" to goods.title + " " + spec.descript,
            "isChecked" to false,
            "update_time" to time(c.updateTime),
            "video_id" to c.videoId.toString()
        )
    }

    /** AddressEntity.Data. */
    fun addressShape(a: Address): Map<String, Any?> = linkedMapOf(
        "address" to a.address,
        "create_time" to time(a.createTime),
        "id" to a.id.toString(),
        "is_default" to a.isDefault,
        "member_userId" to a.userId.toString(),
        "name" to a.name,
        "phone" to a.phone,
        "status" to "1",
        "update_time" to time(a.updateTime)
    )

    /** InvoiceEntity.Data. */
    fun invoiceShape(i: Invoice): Map<String, Any?> = linkedMapOf(
        "bank" to i.bank,
        "bank_num" to i.bankNum,
        "company_addr" to i.companyAddr,
        "companyname" to i.companyName,
        "create_time" to time(i.createTime),
        "id" to i.id.toString(),
        "member_user_id" to i.userId.toString(),
        "phone" to i.phone,
        "status" to "1",
        "tax_num" to i.taxNum,
        "type" to i.type
    )

    /** OrderSettlementEntity.OrderSettlement: one line to be ordered. */
    fun settlementLine(call: Call, goods: Goods, spec: Spec, num: Int): Map<String, Any?> {
        val video = store.videos.videoOf(goods)
        val unit = unitCents(goods, spec)
        return linkedMapOf(
            "cover_img" to store.videos.fileUrl(call, video.cover),
            "company_name" to companyName(store.users[video.authorId]),
            "num" to num.toString(),
            "subtotal" to money(unit * num),
            "title" to goods.title + " " + spec.descript,
            "unit_price" to money(unit),
            "stock" to spec.stock.toString()
        )
    }

    /** OrderSettlementEntity.Data from the lines' (goods, spec, num). */
    fun settlementShape(call: Call, lines: List<Triple<Goods, Spec, Int>>): Map<String, Any?> = linkedMapOf(
        "list" to lines.map { (g, s, n) -> settlementLine(call, g, s, n) },
        "all_num" to lines.sumOf { it.third }.toString(),
        "all_price" to money(lines.sumOf { (g, s, n) -> unitCents(g, s) * n })
    )

    /** SubmitOrderEntity.Data. */
    fun submitShape(orderNum: String): Map<String, Any?> = linkedMapOf("order_num" to orderNum)

    /** A UserOrderEntity.Data row; user_name/user_headerimg are the buyer's (the seller lists show them). */
    fun orderShape(call: Call, o: Order): Map<String, Any?> {
        val buyer = store.users[o.buyerId]
        return linkedMapOf(
            "address" to o.address,
            "address_id" to o.addressId.toString(),
            "after_time" to time(o.afterTime),
            "all_goods_price" to money(o.totalCents),
            "create_time" to time(o.createTime),
            "delivery_type" to o.deliveryType,
            "goods_comment" to o.comment,
            "goods_id" to o.goodsId.toString(),
            "goods_info" to linkedMapOf(
                "all_money" to money(o.totalCents).toDouble(),
                "company_name" to o.companyName,
                "cover_img" to store.videos.fileUrl(call, o.cover),
                "create_time" to time(o.createTime),
                "good_price" to money(o.unitCents).toDouble(),
                "goods_id" to o.goodsId.toString(),
                "goods_specId" to o.specId.toString(),
                "num" to o.num.toString(),
                "video_title" to o.title
            ),
            "goods_num" to o.num.toString(),
            "goods_specId" to o.specId.toString(),
            "id" to o.id.toString(),
            "integral" to "0",
            "is_invoice" to o.invoiceId.toString(),
            "logistics_name" to o.logisticsName,
            "logistics_num" to o.logisticsNum,
            "member_userId" to o.buyerId.toString(),
            "name" to o.name,
            "order_num" to o.orderNum,
            "order_type" to o.status,
            "pay_time" to time(o.payTime),
            "pay_type" to o.payType,
            "phone" to o.phone,
            "postage_money" to money(o.postageCents),
            "remarks" to o.remarks,
            "single_price" to money(o.totalCents + o.postageCents).toDouble(),
            "son_order_num" to o.sonOrderNum,
            "status" to o.status,
            "use_integral" to "0",
            "video_id" to o.videoId.toString(),
            "user_headerimg" to store.videos.fileUrl(call, buyer?.headerImg.orEmpty()),
            "user_name" to buyer?.userName.orEmpty()
        )
    }

    /** UserOrderEntity.Data1: one page of rows (newest first) and the count of all rows. */
    fun orderPage(call: Call, list: List<Order>, page: Int, size: Int = 10): Map<String, Any?> = linkedMapOf(
        "data" to store.videos.page(list.sortedByDescending { it.id }, page, size).map { orderShape(call, it) },
        "count" to list.size.toString()
    )
}
