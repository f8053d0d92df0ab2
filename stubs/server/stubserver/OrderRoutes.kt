// Stand-in server (not the real one): the buyer's orders and the after-sales. My orders by status,
// cancel, delete, confirm receipt, rate, apply for and cancel an after-sale, and the after-sale lists
// of the buyer, the merchant and the agent; all from store.shop (Shop.kt). Each call moves an order
// only from the statuses MyOrderFragment offers it on.
package stubserver

import java.nio.file.Files

object OrderRoutes : RouteArea {
    override fun routes(): Map<String, Handler> = mapOf(
        "order/my_order" to ::myOrders,
        "order/cancel_order" to { call -> move(call, setOf("1"), "当前订单不能取消") { it.status = "5" } },
        "order/delete_order" to { call ->
            move(call, setOf("4", "5", "8", "9", "10", "11"), "当前订单不能删除", "删除成功") { it.deletedByBuyer = true }
        },
        "wxapiv3/receiving" to { call -> move(call, setOf("3"), "订单未发货或已收货", "已确认收货") { it.status = "4" } },
        "order/order_comment" to ::comment,
        "order/after_sales" to ::afterSales,
        "order/cancle_sales" to { call -> move(call, setOf("7"), "没有申请中的售后", "已取消售后") { it.status = "10" } },
        "order/my_sales" to { call -> call.withUser { me -> sales(call) { it.buyerId == me.id && !it.deletedByBuyer } } },
        "order/sales_list_business" to { call ->
            call.withUser { me -> call.store.merchants.merchantOf(me).id.let { shop -> sales(call) { it.merchantId == shop } } }
        },
        "order/agent_sales" to { call ->
            call.withUser { me -> agentMerchants(call.store, me).let { ids -> sales(call) { it.merchantId in ids } } }
        }
    )

    /** The merchants an agent sells for (approved agent applications; a salesperson's company), whose after-sales agent_sales lists. */
    private fun agentMerchants(store: Store, agent: User): Set<Int> =
        store.merchants.approvedStores(agent.id).mapNotNull { store.users[it.storeId]?.let(store.merchants::merchantOf)?.id }.toSet()

    /** order_type "" all, "1" … "4" one status (MyOrderActivity's tabs), page: the buyer's orders. */
    private fun myOrders(call: Call): Reply = call.withUser { me ->
        val type = call.field("order_type")
        val list = call.store.shop.orders.values.filter { it.buyerId == me.id && !it.deletedByBuyer && (type.isEmpty() || it.status == type) }
        Reply.ok(call.store.shop.orderPage(call, list, page(call)), "获取成功")
    }

    private fun page(call: Call) = call.field("page").toIntOrNull() ?: 1

    /** The buyer's own order named by order_id, or the refusal. */
    private fun own(call: Call, me: User, block: (Order) -> Reply): Reply {
        val o = call.store.shop.order(call.field("order_id"))?.takeIf { it.buyerId == me.id && !it.deletedByBuyer }
        return if (o == null) Reply.fail("订单不存在") else block(o)
    }

    /** Applies [change] to the buyer's order when its status is one of [from], else refuses with [refusal]. */
    private fun move(call: Call, from: Set<String>, refusal: String, done: String = "操作成功", change: (Order) -> Unit): Reply =
        call.withUser { me ->
            own(call, me) { o -> if (o.status in from) Reply.ok(msg = done).also { change(o) } else Reply.fail(refusal) }
        }

    /** message, order_id: rates a received order once, which completes it. */
    private fun comment(call: Call): Reply = call.withUser { me ->
        val text = call.field("message")
        if (text.isEmpty()) return@withUser Reply.fail("评价内容不能为空")
        own(call, me) { o ->
            if (o.status != "4") return@own Reply.fail("收货后才能评价")
            o.comment = text
            o.status = "11"
            Reply.ok(msg = "评价成功")
        }
    }

    /**
     * order_id, sales_reason, sales_type ("1" refund, "2" return and refund), sales_imgs (keys of
     * files uploaded here, comma-separated): on a received order, or one whose after-sale was refused
     * or cancelled, an after-sale is applied for.
     */
    private fun afterSales(call: Call): Reply = call.withUser { me ->
        val reason = call.field("sales_reason")
        val type = call.field("sales_type")
        val imgs = call.field("sales_imgs").split(',').map { it.trim() }.filter { it.isNotEmpty() }
        when {
            reason.isEmpty() -> return@withUser Reply.fail("请输入售后原因")
            type != "1" && type != "2" -> return@withUser Reply.fail("请选择售后类型")
            imgs.isEmpty() -> return@withUser Reply.fail("请上传图片凭证")
            imgs.any { !uploaded(call, it) } -> return@withUser Reply.fail("图片凭证未上传")
        }
        own(call, me) { o ->
            if (o.status !in setOf("4", "8", "10")) return@own Reply.fail("当前订单不能申请售后")
            o.salesReason = reason
            o.salesType = type
            o.salesImgs = imgs.joinToString(",")
            o.afterTime = System.currentTimeMillis()
            o.status = "7"
            Reply.ok(msg = "售后申请已提交")
        }
    }

    private fun uploaded(call: Call, key: String): Boolean {
        val file = call.server.filesDir.resolve(key).normalize()
        return file.startsWith(call.server.filesDir) && Files.isRegularFile(file)
    }

    /** One page of the orders that ever had an after-sale and match [which] (UserOrderEntity). */
    fun salesShape(call: Call, which: (Order) -> Boolean): Map<String, Any?> =
        call.store.shop.orderPage(call, call.store.shop.orders.values.filter { it.afterTime != 0L && which(it) }, page(call))

    private fun sales(call: Call, which: (Order) -> Boolean): Reply = Reply.ok(salesShape(call, which), "获取成功")
}
