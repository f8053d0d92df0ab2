// Stand-in server (not the real one): merchants and agents. Merchant certification applications,
// their review and fee, salespeople of a company with their rates, agents' applications to a store
// (a certified merchant or a salesperson) and commissions from that store's orders. Store reaches it
// as `store.merchants`. Identities (User.identity): "1" user, "2" agent, "3" company, "4" a
// salesperson of a company or a personally certified merchant (代理商).
package stubserver

/** What authentication/index sent: company, industry, licence and ID photo keys, phone, invoice, SGS. */
class Certification(
    val userId: Int, val companyName: String, val industryId: String, val business: String, val cardFront: String,
    val cardBack: String, val legalPhone: String, val bill: String, val sgs: String
) {
    val createTime = System.currentTimeMillis()
}

/** A fee order issued by ali_company_app_pay ("company") or personal_authentication ("personal"). */
class FeeOrder(val outTradeNo: String, val userId: Int, val kind: String, val cents: Long)

/** A salesperson [userId] of company [companyId] with commission rate [tiChen] (percent). */
class Sale(val companyId: Int, val userId: Int, var tiChen: String, val idCard: String, val idCardBack: String) {
    val createTime = System.currentTimeMillis()
    val exceedTime = createTime + 365L * 24 * 3600 * 1000
}

/** Agent [agentId]'s application to store [storeId]; status "1" 申请中, "2" 已通过, "3" 已拒绝. */
class AgentLink(val id: Int, val agentId: Int, val storeId: Int) {
    var status = "1"
    /** Commission in percent of each order's total. */
    var perOfCom = ""
    val createTime = System.currentTimeMillis()
    var updateTime = createTime
    /** When it was approved; orders paid since then earn commission. */
    var approvedAt = 0L
}

/** A commission: [cents] of [order] for agent [agentId] through [link]. */
class Commission(val agentId: Int, val link: AgentLink, val order: Order, val cents: Long)

class MerchantState(private val store: Store) {
    /** user id -> the latest certification application */
    val certifications = LinkedHashMap<Int, Certification>()
    val feeOrders = LinkedHashMap<String, FeeOrder>()
    /** salesperson's user id -> Sale */
    val sales = LinkedHashMap<Int, Sale>()
    val links = LinkedHashMap<Int, AgentLink>()
    private var nextLinkId = 1

    /** The fee of a certification kind ("company" or "personal") from data.json "merchant". */
    fun feeCents(kind: String): Long = cents(store.data.getAsJsonObject("merchant")["${kind}_fee"].asString)

    /** Records an application: the user waits for review ("3" 审核中). */
    fun apply(user: User, c: Certification) {
        certifications[user.id] = c
        user.isauthentication = "3"
    }

    /** The platform's review (no screen of the app): approved -> "5" 待支付, refused -> "4" 重新认证. */
    fun review(user: User, approved: Boolean) {
        user.isauthentication = if (approved) "5" else "4"
    }

    fun newFeeOrder(user: User, kind: String): FeeOrder =
        FeeOrder(store.shop.newOrderNum(), user.id, kind, feeCents(kind)).also { feeOrders[it.outTradeNo] = it }

    /** Alipay's notice that [outTradeNo] was paid: the user becomes a certified company ("3") or merchant ("4"). */
    fun feePaid(outTradeNo: String) {
        val fee = feeOrders[outTradeNo] ?: return
        val user = store.users[fee.userId] ?: return
        if (user.isauthentication != "5") return
        user.isauthentication = "2"
        user.identity = if (fee.kind == "company") "3" else "4"
        user.companyName = certifications[user.id]?.companyName ?: user.userName
        user.companyId = user.id.toString()
    }

    /** A user agents may apply to: a certified merchant or a salesperson. */
    fun isStore(user: User) = (user.identity == "3" || user.identity == "4") && (user.isauthentication == "2" || user.id in sales)

    /** The merchant whose goods and orders [user] manages: a salesperson's company, else the user. */
    fun merchantOf(user: User): User = sales[user.id]?.let { store.users[it.companyId] } ?: user

    /** Whether [reviewer] may review the agents of [storeId]: the store itself or its salesperson's company. */
    fun reviews(reviewer: User, storeId: Int) = reviewer.id == storeId || sales[storeId]?.companyId == reviewer.id

    fun salesOf(company: User): List<Sale> = sales.values.filter { it.companyId == company.id }.sortedByDescending { it.createTime }

    fun addSale(company: User, user: User, tiChen: String, idCard: String, idCardBack: String): Sale {
        user.identity = "4"
        user.companyName = company.companyName
        user.companyId = company.companyId
        return Sale(company.id, user.id, tiChen, idCard, idCardBack).also { sales[user.id] = it }
    }

    fun removeSale(sale: Sale) {
        sales.remove(sale.userId)
        store.users[sale.userId]?.let {
            it.identity = "1"
            it.companyName = ""
            it.companyId = ""
        }
    }

    fun linksOf(storeId: Int): List<AgentLink> = links.values.filter { it.storeId == storeId }.sortedByDescending { it.id }
    fun link(agentId: Int, storeId: Int): AgentLink? = links.values.firstOrNull { it.agentId == agentId && it.storeId == storeId }

    /** A new application of [agent] to [storeId], replacing a refused one. */
    fun applyAgent(agent: User, storeId: Int): AgentLink {
        link(agent.id, storeId)?.let { links.remove(it.id) }
        return AgentLink(nextLinkId++, agent.id, storeId).also { links[it.id] = it }
    }

    /** Approves ("2") or refuses ("3") [link]; an approved applicant becomes an agent and earns the agent points once. */
    fun check(link: AgentLink, status: String, perOfCom: String) {
        link.status = status
        link.updateTime = System.currentTimeMillis()
        if (status != "2") return
        link.perOfCom = perOfCom
        link.approvedAt = link.updateTime
        store.users[link.agentId]?.takeIf { it.identity == "1" }?.identity = "2"
        store.users[link.agentId]?.let { store.wallet.earnFor(it, "agent") }
    }

    /** Takes the agency back; an agent with no store left is an ordinary user again. */
    fun revoke(link: AgentLink) {
        links.remove(link.id)
        if (approvedStores(link.agentId).isEmpty()) store.users[link.agentId]?.takeIf { it.identity == "2" }?.identity = "1"
    }

    fun approvedStores(agentId: Int): List<AgentLink> = links.values.filter { it.agentId == agentId && it.status == "2" }

    /** Orders of [merchant] (the seller), newest first. */
    fun ordersOf(merchant: User): List<Order> = store.shop.orders.values.filter { it.merchantId == merchant.id }

    /** Paid orders that were not cancelled, closed or taken back by an after-sale earn commission. */
    private val earning = setOf("2", "3", "4", "8", "10", "11")

    /** The commissions [agent] earned: each earning order of a store's merchant paid since approval. */
    fun commissions(agent: User): List<Commission> = approvedStores(agent.id).flatMap { link ->
        val merchant = store.users[link.storeId]?.let(::merchantOf) ?: return@flatMap emptyList()
        val rate = link.perOfCom.toBigDecimalOrNull() ?: return@flatMap emptyList()
        ordersOf(merchant).filter { it.status in earning && it.payTime >= link.approvedAt }.map {
            Commission(agent.id, link, it, rate.multiply(it.totalCents.toBigDecimal()).divide(100.toBigDecimal()).toLong())
        }
    }
}
