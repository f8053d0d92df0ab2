// Stand-in server (not the real one): the shop. Product details, the cart, delivery addresses,
// invoice titles, order settlement and submission, and the Alipay order string for paying an order
// (the payment itself happens in the Alipay SDK). State in `store.shop` (Shop.kt) and `store.videos`.
package stubserver

import java.net.URLEncoder

object ShopRoutes : RouteArea {
    override fun routes(): Map<String, Handler> = mapOf(
        "uservideo/get_good_video" to ::goodVideo,
        "cart/cart_add" to ::cartAdd,
        "cart/my_cart" to ::myCart,
        "cart/cart_num" to ::cartNum,
        "cart/delete_cart" to ::deleteCart,
        "user/my_address_list" to ::addressList,
        "user/add_address" to ::addAddress,
        "user/edit_address" to ::editAddress,
        "user/set_default" to ::setDefault,
        "user/delete_address" to ::deleteAddress,
        "Invoice/my_invoice_list" to ::invoiceList,
        "Invoice/add_incoice" to ::addInvoice,
        "Invoice/delete_invoice" to ::deleteInvoice,
        "order/order_settlement" to ::settlement,
        "order/submit_order" to ::submitOrder,
        "alipay/ali_do_order" to ::aliDoOrder
    )

    /** video_id: the product video with its goods (GoodsDetailEntity.Data1). */
    private fun goodVideo(call: Call): Reply {
        val v = call.store.videos.find(call.field("video_id")) ?: return Reply.fail("视频不存在")
        val g = v.goods ?: return Reply.fail("该视频没有商品")
        if (g.status != "1") return Reply.fail("商品已下架")
        val row = call.store.videos.row(call, v, call.user)
        return Reply.ok(mapOf("data" to linkedMapOf(
            "cover_img" to row["cover_img"], "good" to row["good"], "goods_id" to g.id.toString(),
            "member_userid" to v.authorId.toString(), "id" to v.id.toString(), "url" to row["url"]
        )))
    }

    /** A goods on sale and one of its specs, or the refusal. */
    private fun goodsAndSpec(call: Call, goodsId: String, specId: String): Pair<Pair<Goods, Spec>?, String> {
        val g = call.store.videos.findGoods(goodsId) ?: return null to "商品不存在"
        if (g.status != "1" || call.store.videos.find(g.videoId.toString()) == null) return null to "商品已下架"
        val s = g.specs.firstOrNull { it.id.toString() == specId } ?: return null to "商品规格不存在"
        return (g to s) to ""
    }

    /** num, video_id, goods_space_id, goods_id. */
    private fun cartAdd(call: Call): Reply = call.withUser { user ->
        val (found, why) = goodsAndSpec(call, call.field("goods_id"), call.field("goods_space_id"))
        val (g, s) = found ?: return@withUser Reply.fail(why)
        val num = call.field("num").toIntOrNull() ?: 0
        if (num < 1) return@withUser Reply.fail("购买数量不能少于1")
        val inCart = call.store.shop.cartOf(user).filter { it.specId == s.id }.sumOf { it.num }
        if (inCart + num > s.stock) return@withUser Reply.fail("库存不足")
        call.store.shop.addToCart(user, g, s, num)
        Reply.ok(msg = "加入购物车成功")
    }

    private fun myCart(call: Call): Reply = call.withUser { user ->
        Reply.ok(call.store.shop.cartOf(user).mapNotNull { call.store.shop.cartShape(call, it) })
    }

    /** cart_id, type "1" one more, "2" one less. */
    private fun cartNum(call: Call): Reply = call.withUser { user ->
        val line = call.field("cart_id").toIntOrNull()?.let { call.store.shop.carts[it] }?.takeIf { it.userId == user.id }
            ?: return@withUser Reply.fail("购物车商品不存在")
        val stock = call.store.videos.findSpec(line.specId.toString())?.stock ?: 0
        when (call.field("type")) {
            "1" -> if (line.num + 1 > stock) return@withUser Reply.fail("库存不足") else line.num++
            "2" -> if (line.num <= 1) return@withUser Reply.fail("最少一个商品") else line.num--
            else -> return@withUser Reply.fail("参数错误")
        }
        line.updateTime = System.currentTimeMillis()
        Reply.ok()
    }

    /** The user's cart lines named by comma-separated [ids], or null when one is not theirs. */
    private fun ownCartLines(call: Call, user: User, ids: String): List<CartItem>? {
        val list = ids.split(",").map { it.trim() }.filter { it.isNotEmpty() }
        if (list.isEmpty()) return null
        return list.map { id -> id.toIntOrNull()?.let { call.store.shop.carts[it] }?.takeIf { it.userId == user.id } ?: return null }
    }

    /** ids: comma-separated cart ids. */
    private fun deleteCart(call: Call): Reply = call.withUser { user ->
        if (call.field("ids").isEmpty()) return@withUser Reply.fail("所选商品不能为空")
        val lines = ownCartLines(call, user, call.field("ids")) ?: return@withUser Reply.fail("购物车商品不存在")
        lines.forEach { call.store.shop.carts.remove(it.id) }
        Reply.ok(msg = "删除成功")
    }

    private fun addressList(call: Call): Reply = call.withUser { user ->
        Reply.ok(call.store.shop.addressesOf(user).map { call.store.shop.addressShape(it) })
    }

    private fun addressFieldsRefused(call: Call): String? = when {
        call.field("name").isEmpty() -> "请输入收货人"
        call.field("phone").isEmpty() -> "请输入收货人手机号"
        call.field("address").isEmpty() -> "请输入详细地址"
        else -> null
    }

    /** name, phone, address, is_default "1"/"2". */
    private fun addAddress(call: Call): Reply = call.withUser { user ->
        addressFieldsRefused(call)?.let { return@withUser Reply.fail(it) }
        call.store.shop.addAddress(user, call.field("name"), call.field("phone"), call.field("address"), call.field("is_default") == "1")
        Reply.ok(msg = "添加成功")
    }

    private fun ownAddress(call: Call, user: User, id: String): Address? =
        id.toIntOrNull()?.let { call.store.shop.addresses[it] }?.takeIf { it.userId == user.id }

    /** name, phone, address, is_default, address_id. */
    private fun editAddress(call: Call): Reply = call.withUser { user ->
        val a = ownAddress(call, user, call.field("address_id")) ?: return@withUser Reply.fail("地址不存在")
        addressFieldsRefused(call)?.let { return@withUser Reply.fail(it) }
        a.name = call.field("name")
        a.phone = call.field("phone")
        a.address = call.field("address")
        a.updateTime = System.currentTimeMillis()
        if (call.field("is_default") == "1") call.store.shop.setDefault(a)
        Reply.ok(msg = "修改成功")
    }

    /** address_id. */
    private fun setDefault(call: Call): Reply = call.withUser { user ->
        val a = ownAddress(call, user, call.field("address_id")) ?: return@withUser Reply.fail("地址不存在")
        call.store.shop.setDefault(a)
        Reply.ok(msg = "设置成功")
    }

    /** address: the address id. A deleted default passes to the first address left. */
    private fun deleteAddress(call: Call): Reply = call.withUser { user ->
        val a = ownAddress(call, user, call.field("address")) ?: return@withUser Reply.fail("地址不存在")
        call.store.shop.addresses.remove(a.id)
        if (a.isDefault == "1") call.store.shop.addressesOf(user).firstOrNull()?.let { call.store.shop.setDefault(it) }
        Reply.ok(msg = "删除成功")
    }

    /** page (from 1), 10 a page, newest first. */
    private fun invoiceList(call: Call): Reply = call.withUser { user ->
        val page = call.field("page").toIntOrNull() ?: 1
        Reply.ok(call.store.videos.page(call.store.shop.invoicesOf(user), page).map { call.store.shop.invoiceShape(it) })
    }

    /** companyname, company_addr, phone, bank, bank_num, tax_num, type. */
    private fun addInvoice(call: Call): Reply = call.withUser { user ->
        val labels = linkedMapOf(
            "companyname" to "公司名称", "company_addr" to "地址", "phone" to "公司电话",
            "bank" to "开户银行", "bank_num" to "银行账户", "tax_num" to "税号"
        )
        labels.entries.firstOrNull { call.field(it.key).isEmpty() }?.let { return@withUser Reply.fail("请填写" + it.value) }
        fun f(name: String) = call.field(name)
        call.store.shop.addInvoice(user, f("type"), f("companyname"), f("company_addr"), f("phone"), f("bank"), f("bank_num"), f("tax_num"))
        Reply.ok(msg = "添加成功")
    }

    /** invoice_id. */
    private fun deleteInvoice(call: Call): Reply = call.withUser { user ->
        val i = call.field("invoice_id").toIntOrNull()?.let { call.store.shop.invoices[it] }?.takeIf { it.userId == user.id }
            ?: return@withUser Reply.fail("发票不存在")
        call.store.shop.invoices.remove(i.id)
        Reply.ok(msg = "删除成功")
    }

    /**
     * The lines an order settles: settlement_type "1" buys goods_id/goods_space/num now, "2" settles
     * the cart lines cart_ids. Each spec's total must be within its stock.
     */
    private class Lines(val lines: List<Triple<Goods, Spec, Int>>, val cart: List<CartItem>)

    private fun lines(call: Call, user: User): Pair<Lines?, String> {
        val result = when (call.field("settlement_type")) {
            "1" -> {
                val (found, why) = goodsAndSpec(call, call.field("goods_id"), call.field("goods_space"))
                val (g, s) = found ?: return null to why
                val num = call.field("num").toIntOrNull() ?: 0
                if (num < 1) return null to "购买数量不能少于1"
                Lines(listOf(Triple(g, s, num)), emptyList())
            }
            "2" -> {
                val cart = ownCartLines(call, user, call.field("cart_ids")) ?: return null to "所选商品不能为空"
                val lines = cart.map { c ->
                    val (found, why) = goodsAndSpec(call, c.goodsId.toString(), c.specId.toString())
                    val (g, s) = found ?: return null to why
                    Triple(g, s, c.num)
                }
                Lines(lines, cart)
            }
            else -> return null to "结算方式错误"
        }
        for ((spec, lines) in result.lines.groupBy { it.second }) {
            if (lines.sumOf { it.third } > spec.stock) return null to "库存不足"
        }
        return result to ""
    }

    /** The settlement fields (see [lines]): the lines with their subtotals, count and total. */
    private fun settlement(call: Call): Reply = call.withUser { user ->
        val (found, why) = lines(call, user)
        val l = found ?: return@withUser Reply.fail(why)
        Reply.ok(call.store.shop.settlementShape(call, l.lines))
    }

    /** The settlement fields plus address_id, is_invoice (0 or an invoice id), remarks, delivery_type. */
    private fun submitOrder(call: Call): Reply = call.withUser { user ->
        val shop = call.store.shop
        val (found, why) = lines(call, user)
        val l = found ?: return@withUser Reply.fail(why)
        val address = ownAddress(call, user, call.field("address_id")) ?: return@withUser Reply.fail("请选择收货地址")
        val invoice = call.field("is_invoice").ifEmpty { "0" }
        if (invoice != "0" && shop.invoicesOf(user).none { it.id.toString() == invoice }) return@withUser Reply.fail("发票不存在")
        val orderNum = shop.newOrderNum()
        for ((g, s, n) in l.lines) {
            shop.addOrder(orderNum, user, g, s, n, address, invoice.toInt(), call.field("remarks"), call.field("delivery_type").ifEmpty { "1" })
        }
        l.cart.forEach { shop.carts.remove(it.id) }
        Reply.ok(shop.submitShape(orderNum), "下单成功")
    }

    /**
     * order_num with order_num_type "1" (cart) or "2" (buy now) names a whole order, "3" one son
     * order. Answers the Alipay order string for the pending lines (AliDoOrderEntity: data.data).
     */
    private fun aliDoOrder(call: Call): Reply = call.withUser { user ->
        val num = call.field("order_num")
        val all = call.store.shop.orders.values.filter {
            it.buyerId == user.id && if (call.field("order_num_type") == "3") it.sonOrderNum == num else it.orderNum == num
        }
        if (all.isEmpty()) return@withUser Reply.fail("订单不存在")
        val pending = all.filter { it.status == "1" }
        if (pending.isEmpty()) return@withUser Reply.fail("订单不是待付款状态")
        for ((specId, lines) in pending.groupBy { it.specId }) {
            val stock = call.store.videos.findSpec(specId.toString())?.stock ?: 0
            if (lines.sumOf { it.num } > stock) return@withUser Reply.fail("库存不足")
        }
        val total = money(pending.sumOf { it.totalCents + it.postageCents })
        val content = "{\"out_trade_no\":\"$num\",\"total_amount\":\"$total\",\"subject\":\"${pending.first().title}\"}"
        // Unlike an order string from a real Alipay app-pay setup, this one has a fixed app_id and
        // no sign, sign_type, timestamp or version fields. It only has the shape of one and
        // carries no signature the Alipay SDK could verify.
        val info = "app_id=stub&method=alipay.trade.app.pay&charset=utf-8&biz_content=" + URLEncoder.encode(content, "UTF-8") +
            "&out_trade_no=$num&total_amount=$total"
        Reply.ok(mapOf("data" to info))
    }
}
