// Stand-in server (not the real one): merchant and agent endpoints. Certification and its fee,
// merchant orders and shipping, goods shelving and editing, salespeople, agent applications and
// their review, the agent centre; from store.merchants (Merchants.kt), store.shop and store.videos.
package stubserver

import com.google.gson.JsonElement
import com.google.gson.JsonParser
import java.nio.file.Files

object MerchantRoutes : RouteArea {
    override fun routes(): Map<String, Handler> = mapOf(
        "authentication/index" to ::certify,
        "Alipay/ali_company_app_pay" to { call -> fee(call, "company") },
        "Alipay/personal_authentication" to { call -> fee(call, "personal") },
        "order/order_list_business" to ::businessOrders,
        "order/deliver_goods" to ::deliver,
        "order/goods_list" to ::goodsList,
        "order/edit_good_status" to ::goodsStatus,
        "order/edit_goods" to ::editGoods,
        "order/edit_goods_data" to ::saveGoods,
        "authentication/my_sale" to ::mySales,
        "authentication/search_user" to ::searchUser,
        "authentication/add_sale" to ::addSale,
        "authentication/edit_sale_tichen" to ::saleRate,
        "authentication/delete_sale" to ::deleteSale,
        "authentication/two_agent_list" to ::agentList,
        "authentication/two_agent_look" to ::agentLook,
        "authentication/two_agent_check" to ::agentCheck,
        "authentication/two_agent_update" to ::agentUpdate,
        "authentication/two_agent_delete" to ::agentDelete,
        "authentication/search_store" to ::searchStore,
        "authentication/apply_two_agent" to ::applyAgent,
        "userinfo/agent_store_list" to ::agentStores,
        "order/order_list_for_agent" to ::agentOrders,
        "userinfo/sub_com_log" to ::commissionLog
    )

    private const val PAGE = 10
    private val phonePattern = Regex("1\\d{10}")

    private fun page(call: Call) = call.field("page").toIntOrNull() ?: 1
    private fun <T> paged(call: Call, list: List<T>, shape: (T) -> Any?): LinkedHashMap<String, Any?> =
        linkedMapOf("data" to call.store.videos.page(list, page(call), PAGE).map(shape), "count" to list.size.toString())

    /** Whether [key] names a file uploaded to this server. */
    private fun uploaded(call: Call, key: String): Boolean {
        if (key.isEmpty()) return false
        val file = call.server.filesDir.resolve(key).normalize()
        return file.startsWith(call.server.filesDir) && Files.isRegularFile(file)
    }

    /** Every "id" in [e], however nested (data.json "industries"). */
    private fun ids(e: JsonElement): List<String> = when {
        e.isJsonArray -> e.asJsonArray.flatMap(::ids)
        e.isJsonObject -> e.asJsonObject.entrySet().flatMap { (k, v) -> if (k == "id" && v.isJsonPrimitive) listOf(v.asString) else ids(v) }
        else -> emptyList()
    }

    /** A commission or rate in percent: a number from 0 to 100, else the refusal. */
    private fun rateRefusal(rate: String): String? {
        val r = rate.toBigDecimalOrNull() ?: return "提成比例格式不正确"
        return if (r < java.math.BigDecimal.ZERO || r > 100.toBigDecimal()) "提成比例应在0到100之间" else null
    }

    /**
     * Merchant certification (Certification01Activityctivity): company_name, industry_id, business,
     * legal_card_img, legal_card_imgback (upload keys), legalphone, bill ("0" or an invoice id), sgs.
     */
    private fun certify(call: Call): Reply = call.withUser { me ->
        val store = call.store
        val industry = call.field("industry_id")
        val industries = store.data.getAsJsonArray("industries")
        val bill = call.field("bill")
        val refusal = when {
            me.isauthentication == "2" -> "你已通过商家认证"
            me.isauthentication == "3" -> "认证申请审核中，请勿重复提交"
            me.isauthentication == "5" -> "认证已通过，请支付认证费用"
            me.identity == "2" || me.identity == "4" -> "代理不能申请商家认证"
            call.field("company_name").isEmpty() -> "请填写企业名称"
            industry.isEmpty() -> "请选择所属行业"
            industries != null && industry !in ids(industries) -> "所属行业不存在"
            !uploaded(call, call.field("business")) -> "请上传营业执照"
            !uploaded(call, call.field("legal_card_img")) -> "请上传身份证正面照片"
            !uploaded(call, call.field("legal_card_imgback")) -> "请上传身份证反面照片"
            !phonePattern.matches(call.field("legalphone")) -> "手机号格式不正确"
            bill != "0" && store.shop.invoicesOf(me).none { it.id.toString() == bill } -> "发票不存在"
            else -> null
        }
        if (refusal != null) return@withUser Reply.fail(refusal)
        store.merchants.apply(
            me, Certification(
                me.id, call.field("company_name"), industry, call.field("business"), call.field("legal_card_img"),
                call.field("legal_card_imgback"), call.field("legalphone"), bill, if (call.field("sgs") == "1") "1" else "2"
            )
        )
        Reply.ok(msg = "提交成功，请等待审核")
    }

    /** The certification fee after approval ("5" 待支付): AliDoOrderEntity with the Alipay order string. */
    private fun fee(call: Call, kind: String): Reply = call.withUser { me ->
        if (me.isauthentication != "5") return@withUser Reply.fail("当前没有待支付的认证费用")
        if (me.aliUserId.isEmpty()) return@withUser Reply.fail("请先绑定支付宝")
        val fee = call.store.merchants.newFeeOrder(me, kind)
        val subject = if (kind == "company") "公司认证费用" else "个人认证费用"
        val biz = """{"out_trade_no":"${fee.outTradeNo}","total_amount":"${money(fee.cents)}","subject":"$subject","product_code":"QUICK_MSECURITY_PAY"}"""
        // The order string has sign_type=RSA2 but no sign field, and its app_id is a fixed made-up
        // value. Alipay's app payment expects an order string that the merchant's server has
        // signed with its key, so the Alipay client will not accept this one as a real payment.
        val orderInfo = "app_id=giggling-stub&biz_content=" + java.net.URLEncoder.encode(biz, "UTF-8") +
            "&charset=utf-8&method=alipay.trade.app.pay&sign_type=RSA2&timestamp=" +
            java.net.URLEncoder.encode(call.store.videos.time(System.currentTimeMillis()), "UTF-8") + "&version=1.0"
        Reply.ok(linkedMapOf("data" to orderInfo), "获取成功")
    }

    /** Runs [block] for a logged-in merchant (identity "3" or "4"), else refuses. */
    private fun asMerchant(call: Call, block: (User) -> Reply): Reply = call.withUser { me ->
        if (me.identity != "3" && me.identity != "4") Reply.fail("你还不是商家") else block(me)
    }

    /** Orders filtered by order_type (a status, "" all), one page as UserOrderEntity.Data1. */
    private fun orderList(call: Call, orders: List<Order>): Reply {
        val type = call.field("order_type")
        return Reply.ok(call.store.shop.orderPage(call, orders.filter { type.isEmpty() || it.status == type }, page(call)), "获取成功")
    }

    /** order_type, page: the orders of the caller's shop (a salesperson's company's). */
    private fun businessOrders(call: Call): Reply = asMerchant(call) { me ->
        orderList(call, call.store.merchants.ordersOf(call.store.merchants.merchantOf(me)))
    }

    /** order_id, logistics_name, logistics_num: ships a paid order ("2" -> "3"). */
    private fun deliver(call: Call): Reply = asMerchant(call) { me ->
        val order = call.store.shop.order(call.field("order_id"))
            ?.takeIf { it.merchantId == call.store.merchants.merchantOf(me).id } ?: return@asMerchant Reply.fail("订单不存在")
        when {
            order.status != "2" -> Reply.fail("该订单不是待发货状态")
            call.field("logistics_name").isEmpty() -> Reply.fail("快递公司不能为空")
            call.field("logistics_num").isEmpty() -> Reply.fail("快递单号不能为空")
            else -> {
                order.logisticsName = call.field("logistics_name")
                order.logisticsNum = call.field("logistics_num")
                order.status = "3"
                Reply.ok(msg = "发货成功")
            }
        }
    }

    private fun goodsOf(call: Call, me: User): List<Goods> {
        val merchant = call.store.merchants.merchantOf(me)
        return call.store.videos.allGoods().filter { call.store.videos.videoOf(it).authorId == merchant.id }
    }

    /** The caller's goods named by goods_id, or null. */
    private fun myGoods(call: Call, me: User): Goods? = goodsOf(call, me).firstOrNull { it.id.toString() == call.field("goods_id") }

    /** order_by "1" newest, "2" most sold, "3" cheapest, "4" most in stock; page: GoodsListEntity.Data1. */
    private fun goodsList(call: Call): Reply = asMerchant(call) { me ->
        val videos = call.store.videos
        val list = goodsOf(call, me).sortedByDescending { it.id }.let { list ->
            when (call.field("order_by")) {
                "2" -> list.sortedByDescending { it.sales }
                "3" -> list.sortedBy { it.nowPrice.toBigDecimalOrNull() }
                "4" -> list.sortedByDescending { g -> g.specs.sumOf { it.stock } }
                else -> list
            }
        }
        Reply.ok(paged(call, list) { g ->
            linkedMapOf(
                "cover_img" to videos.fileUrl(call, videos.videoOf(g).cover),
                "create_time" to videos.time(g.createTime),
                "descript" to g.descript,
                "id" to g.id.toString(),
                "imgs" to g.imgs.joinToString(",") { videos.fileUrl(call, it) },
                "now_price" to (g.nowPrice.toDoubleOrNull() ?: 0.0),
                "old_price" to (g.oldPrice.toDoubleOrNull() ?: 0.0),
                "sales" to g.sales.toString(),
                "status" to g.status,
                "stock" to g.specs.sumOf { it.stock }.toString(),
                "title" to g.title,
                "unit_id" to g.unitId,
                "update_time" to videos.time(g.updateTime),
                "video_id" to g.videoId.toString()
            )
        }, "获取成功")
    }

    /** goods_status (the status shown, "1" on sale or "2" off), goods_id: turns it the other way. */
    private fun goodsStatus(call: Call): Reply = asMerchant(call) { me ->
        val goods = myGoods(call, me) ?: return@asMerchant Reply.fail("商品不存在")
        val status = call.field("goods_status")
        if (status != goods.status) return@asMerchant Reply.fail("商品状态已变化，请刷新")
        goods.status = if (status == "1") "2" else "1"
        goods.updateTime = System.currentTimeMillis()
        Reply.ok(msg = if (goods.status == "1") "已上架" else "已下架")
    }

    /** The unit's name from data.json "goods_units" (get_good_unit), "" when unknown. */
    private fun unitName(call: Call, id: String): String = call.store.data.getAsJsonArray("goods_units")
        ?.map { it.asJsonObject }?.firstOrNull { it["id"].asString == id }?.get("name")?.asString.orEmpty()

    /** goods_id: EditGoodsEntity.Data; imgs are URLs, imgs_pri the keys sent back on save. */
    private fun editGoods(call: Call): Reply = asMerchant(call) { me ->
        val g = myGoods(call, me) ?: return@asMerchant Reply.fail("商品不存在")
        val videos = call.store.videos
        Reply.ok(
            linkedMapOf(
                "create_time" to videos.time(g.createTime),
                "descript" to g.descript,
                "goods_space" to g.specs.map {
                    linkedMapOf("descript" to it.descript, "id" to it.id.toString(), "price" to it.price, "stock" to it.stock.toString())
                },
                "id" to g.id.toString(),
                "imgs" to g.imgs.map { videos.fileUrl(call, it) },
                "imgs_pri" to ArrayList(g.imgs),
                "now_price" to g.nowPrice,
                "old_price" to g.oldPrice,
                "sales" to g.sales.toString(),
                "status" to g.status,
                "title" to g.title,
                "unit_name" to unitName(call, g.unitId),
                "unit_id" to g.unitId,
                "update_time" to videos.time(g.updateTime),
                "video_id" to g.videoId.toString()
            ), "获取成功"
        )
    }

    private val pricePattern = Regex("\\d+(\\.\\d{1,2})?")

    /**
     * goods_id, good_title, old_price, now_price, descript, good_imgs (comma keys), unit_id,
     * good_spec (JSON [{descript, id ("0" new), price, stock}]), video_id: saves the goods; specs
     * left out are deleted.
     */
    private fun saveGoods(call: Call): Reply = asMerchant(call) { me ->
        val g = myGoods(call, me) ?: return@asMerchant Reply.fail("商品不存在")
        val imgs = call.field("good_imgs").split(',').map { it.trim() }.filter { it.isNotEmpty() }
        val specs = try {
            JsonParser.parseString(call.field("good_spec")).asJsonArray.map { it.asJsonObject }
        } catch (e: Exception) {
            return@asMerchant Reply.fail("规格参数格式不正确")
        }
        fun s(o: com.google.gson.JsonObject, name: String) = o[name]?.takeIf { !it.isJsonNull }?.asString?.trim().orEmpty()
        val refusal = when {
            call.field("video_id") != g.videoId.toString() -> "视频与商品不符"
            call.field("good_title").isEmpty() -> "请输入商品标题"
            !pricePattern.matches(call.field("old_price")) -> "原价格式不正确"
            !pricePattern.matches(call.field("now_price")) -> "现价格式不正确"
            imgs.isEmpty() -> "请上传商品图片"
            call.field("descript").isEmpty() -> "请输入商品描述"
            specs.isEmpty() -> "最少保留一个规格"
            specs.any { s(it, "descript").isEmpty() || !pricePattern.matches(s(it, "price")) || s(it, "stock").toIntOrNull()?.takeIf { n -> n >= 0 } == null } ->
                "规格参数不正确"
            specs.any { s(it, "id") != "0" && g.specs.none { old -> old.id.toString() == s(it, "id") } } -> "规格不存在"
            call.field("unit_id").isNotEmpty() && call.store.data.getAsJsonArray("goods_units") != null &&
                unitName(call, call.field("unit_id")).isEmpty() -> "单位不存在"
            else -> null
        }
        if (refusal != null) return@asMerchant Reply.fail(refusal)
        g.title = call.field("good_title")
        g.oldPrice = call.field("old_price")
        g.nowPrice = call.field("now_price")
        g.descript = call.field("descript")
        g.unitId = call.field("unit_id")
        g.imgs.clear()
        g.imgs.addAll(imgs)
        val kept = specs.map { o ->
            val old = g.specs.firstOrNull { it.id.toString() == s(o, "id") }
            if (old == null) call.store.videos.addSpec(g, s(o, "descript"), s(o, "price"), s(o, "stock").toInt())
            else old.apply {
                descript = s(o, "descript")
                this.price = s(o, "price")
                stock = s(o, "stock").toInt()
                updateTime = System.currentTimeMillis()
            }
        }
        g.specs.retainAll(kept.toSet())
        g.updateTime = System.currentTimeMillis()
        Reply.ok(msg = "保存成功")
    }

    /** Runs [block] for a certified company (identity "3"), else refuses. */
    private fun asCompany(call: Call, block: (User) -> Reply): Reply = call.withUser { me ->
        if (me.identity != "3" || me.isauthentication != "2") Reply.fail("只有认证公司可以管理销售员") else block(me)
    }

    /** page: MySaleEntity.Data1, the company's salespeople; status "2" while the company's certification is paid. */
    private fun mySales(call: Call): Reply = asCompany(call) { me ->
        val store = call.store
        Reply.ok(paged(call, store.merchants.salesOf(me)) { s ->
            val u = store.users.getValue(s.userId)
            linkedMapOf(
                "exceed_time" to store.videos.time(s.exceedTime),
                "status" to if (me.isauthentication == "2") "2" else "1",
                "ti_chen" to s.tiChen,
                "user_headerimg" to store.videos.fileUrl(call, u.headerImg),
                "user_id" to u.id.toString(),
                "user_name" to u.userName
            )
        }, "获取成功")
    }

    /** search_name (name part, phone or mt number), page: SearchUserEntity.Data1; nothing for a blank name. */
    private fun searchUser(call: Call): Reply = call.withUser { me ->
        val q = call.field("search_name")
        val list = if (q.isEmpty()) emptyList() else call.store.users.values.filter {
            it.id != me.id && (q in it.userName || it.phone == q || it.mtNumber == q)
        }
        Reply.ok(paged(call, list) { u ->
            linkedMapOf(
                "id" to u.id.toString(), "mt_number" to u.mtNumber, "phone" to u.phone,
                "user_headerimg" to call.store.videos.fileUrl(call, u.headerImg), "user_name" to u.userName
            )
        }, "获取成功")
    }

    /** id_card, id_card_back (upload keys), member_userId, mt_num, phone, ti_chen: adds a salesperson. */
    private fun addSale(call: Call): Reply = asCompany(call) { me ->
        val store = call.store
        val user = call.field("member_userId").toIntOrNull()?.let { store.users[it] } ?: return@asCompany Reply.fail("用户不存在")
        val refusal = when {
            user.mtNumber != call.field("mt_num") || user.phone != call.field("phone") -> "用户信息不一致"
            user.id == me.id -> "不能添加自己为销售员"
            user.id in store.merchants.sales -> "该用户已是销售员"
            user.identity != "1" -> "该用户已是商家或代理"
            !uploaded(call, call.field("id_card")) -> "请上传身份证正面"
            !uploaded(call, call.field("id_card_back")) -> "请上传身份证反面"
            else -> rateRefusal(call.field("ti_chen"))
        }
        if (refusal != null) return@asCompany Reply.fail(refusal)
        store.merchants.addSale(me, user, call.field("ti_chen"), call.field("id_card"), call.field("id_card_back"))
        Reply.ok(msg = "添加成功")
    }

    private fun mySale(call: Call, me: User): Sale? =
        call.store.merchants.sales[call.field("user_id").toIntOrNull()]?.takeIf { it.companyId == me.id }

    /** user_id, ti_chen: the salesperson's rate. */
    private fun saleRate(call: Call): Reply = asCompany(call) { me ->
        val sale = mySale(call, me) ?: return@asCompany Reply.fail("销售员不存在")
        rateRefusal(call.field("ti_chen"))?.let { return@asCompany Reply.fail(it) }
        sale.tiChen = call.field("ti_chen")
        Reply.ok(msg = "修改成功")
    }

    /** user_id: removes the salesperson, who is an ordinary user again. */
    private fun deleteSale(call: Call): Reply = asCompany(call) { me ->
        val sale = mySale(call, me) ?: return@asCompany Reply.fail("销售员不存在")
        call.store.merchants.removeSale(sale)
        Reply.ok(msg = "删除成功")
    }

    /** The application of agent two_user_id to a store [me] reviews. */
    private fun reviewedLink(call: Call, me: User): AgentLink? = call.store.merchants.links.values.firstOrNull {
        it.agentId.toString() == call.field("two_user_id") && call.store.merchants.reviews(me, it.storeId)
    }

    /** user_id (a store), page: TwoAgentListEntity.Data1 of the applications to it; is_self "1" for the caller's own. */
    private fun agentList(call: Call): Reply = call.withUser { me ->
        val store = call.store
        val storeId = call.field("user_id").toIntOrNull()?.takeIf { it in store.users } ?: return@withUser Reply.fail("用户不存在")
        if (!store.merchants.reviews(me, storeId)) return@withUser Reply.fail("无权查看该代理列表")
        val data = paged(call, store.merchants.linksOf(storeId)) { l ->
            val agent = store.users.getValue(l.agentId)
            linkedMapOf(
                "id" to l.id.toString(), "member_user_id" to agent.id.toString(), "auth_user_id" to l.storeId.toString(),
                "status" to l.status, "per_of_com" to l.perOfCom, "create_time" to store.videos.time(l.createTime),
                "update_time" to store.videos.time(l.updateTime), "user_headerimg" to store.videos.fileUrl(call, agent.headerImg),
                "phone" to agent.phone, "user_name" to agent.userName
            )
        }
        data["is_self"] = if (storeId == me.id) "1" else "2"
        Reply.ok(data, "获取成功")
    }

    /** two_user_id: the applicant's real-name photos (TwoAgentLookEntity.Data). */
    private fun agentLook(call: Call): Reply = call.withUser { me ->
        val link = reviewedLink(call, me) ?: return@withUser Reply.fail("代理申请不存在")
        val photos = call.store.social.realNames[link.agentId]?.run { listOf(idCard, idCardBack, handIdCard) }
            ?: return@withUser Reply.fail("该用户没有实名照片")
        val keys = listOf("id_card", "id_card_back", "hand_id_card")
        Reply.ok(keys.zip(photos.map { call.store.videos.fileUrl(call, it) }).toMap(), "获取成功")
    }

    /** two_user_id, status "2" approve / "3" refuse, per_of_com: reviews a pending application. */
    private fun agentCheck(call: Call): Reply = call.withUser { me ->
        val link = reviewedLink(call, me) ?: return@withUser Reply.fail("代理申请不存在")
        val status = call.field("status")
        val refusal = when {
            link.status != "1" -> "该申请已处理"
            status != "2" && status != "3" -> "审核状态错误"
            status == "2" -> rateRefusal(call.field("per_of_com"))
            else -> null
        }
        if (refusal != null) return@withUser Reply.fail(refusal)
        call.store.merchants.check(link, status, call.field("per_of_com"))
        Reply.ok(msg = if (status == "2") "已通过" else "已拒绝")
    }

    /** two_user_id, per_of_com: an approved agent's commission. */
    private fun agentUpdate(call: Call): Reply = call.withUser { me ->
        val link = reviewedLink(call, me)?.takeIf { it.status == "2" } ?: return@withUser Reply.fail("代理不存在")
        rateRefusal(call.field("per_of_com"))?.let { return@withUser Reply.fail(it) }
        link.perOfCom = call.field("per_of_com")
        link.updateTime = System.currentTimeMillis()
        Reply.ok(msg = "修改成功")
    }

    /** two_user_id: takes an approved agency back. */
    private fun agentDelete(call: Call): Reply = call.withUser { me ->
        val link = reviewedLink(call, me)?.takeIf { it.status == "2" } ?: return@withUser Reply.fail("代理不存在")
        call.store.merchants.revoke(link)
        Reply.ok(msg = "删除成功")
    }

    /** company_name (part, "" all), page: SearchStoreEntity.Data1 of the stores agents may apply to. */
    private fun searchStore(call: Call): Reply = call.withUser { _ ->
        val store = call.store
        val q = call.field("company_name")
        val list = store.users.values.filter { store.merchants.isStore(it) && q in it.companyName }
        Reply.ok(paged(call, list) { u ->
            linkedMapOf("user_headerimg" to store.videos.fileUrl(call, u.headerImg), "user_id" to u.id.toString(), "company_name" to u.companyName)
        }, "获取成功")
    }

    /** store_user_id: applies to be that store's agent; needs real-name verification and a bound Alipay account. */
    private fun applyAgent(call: Call): Reply = call.withUser { me ->
        val merchants = call.store.merchants
        val shop = call.field("store_user_id").toIntOrNull()?.let { call.store.users[it] }
        val existing = shop?.let { merchants.link(me.id, it.id) }
        val refusal = when {
            shop == null || !merchants.isStore(shop) -> "该用户不是商家"
            shop.id == me.id -> "不能申请成为自己的代理"
            me.identity == "3" || me.identity == "4" -> "商家不能申请代理"
            me.isReal != "1" -> "请先完成实名认证"
            me.aliUserId.isEmpty() -> "请先绑定支付宝"
            existing?.status == "1" -> "已提交申请，请等待审核"
            existing?.status == "2" -> "你已是该商家的代理"
            else -> null
        }
        if (refusal != null) return@withUser Reply.fail(refusal)
        merchants.applyAgent(me, shop!!.id)
        Reply.ok(msg = "申请成功，请等待商家审核")
    }

    /** page: AgentStoreListEntity.Data1, the stores the caller is an approved agent of. */
    private fun agentStores(call: Call): Reply = call.withUser { me ->
        val store = call.store
        Reply.ok(paged(call, store.merchants.approvedStores(me.id)) { l ->
            val shop = store.users.getValue(l.storeId)
            val company = store.merchants.merchantOf(shop)
            linkedMapOf(
                "company_id" to company.companyId, "company_name" to company.companyName,
                "company_user_id" to company.id.toString(), "sale_user_id" to shop.id.toString()
            )
        }, "获取成功")
    }

    /** order_type, page: the orders of the caller's stores since each approval. */
    private fun agentOrders(call: Call): Reply = call.withUser { me ->
        val merchants = call.store.merchants
        val orders = merchants.approvedStores(me.id).flatMap { l ->
            merchants.ordersOf(merchants.merchantOf(call.store.users.getValue(l.storeId))).filter { it.createTime >= l.approvedAt }
        }.distinct()
        orderList(call, orders)
    }

    /** page: SubComLogEntity.Data1, the caller's commissions, newest first. */
    private fun commissionLog(call: Call): Reply = call.withUser { me ->
        val store = call.store
        val list = store.merchants.commissions(me).sortedByDescending { it.order.payTime }
        Reply.ok(paged(call, list) { c ->
            val time = store.videos.time(c.order.payTime)
            linkedMapOf(
                "create_time" to time, "des" to "${store.merchants.merchantOf(store.users.getValue(c.link.storeId)).companyName} 订单分佣 ${c.link.perOfCom}%",
                "id" to c.order.id.toString(), "member_user_id" to c.agentId.toString(), "money" to money(c.cents),
                "order_id" to c.order.id.toString(), "order_num" to c.order.orderNum, "title" to c.order.title,
                "type" to "1", "update_time" to time
            )
        }, "获取成功")
    }
}
