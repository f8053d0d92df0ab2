// Stand-in server (not the real one): the wallet. The Alipay authorisation string and binding, the
// user's withdrawals and income, the company's money records, and withdrawal to the bound Alipay.
package stubserver

import java.math.BigDecimal

object WalletRoutes : RouteArea {
    override fun routes(): Map<String, Handler> = mapOf(
        "alipay/infoStr" to ::infoStr,
        "alipay/zfb_bind" to ::bind,
        "userinfo/user_in_money" to ::userInMoney,
        "userinfo/company_change_money" to ::companyMoney,
        "alipay/ali_withdrawal" to ::withdraw
    )

    const val PAGE_SIZE = 10

    /** The Alipay user id as an authorisation answers it: 2088 and 12 digits. */
    private val aliUserIdPattern = Regex("2088\\d{12}")

    /** AliDoOrderEntity: the signed string AuthTask.authV2 is given. */
    private fun infoStr(call: Call): Reply = call.withUser { me ->
        val info = "apiname=com.alipay.account.auth&app_id=2021000000000000&app_name=mc&auth_type=AUTHACCOUNT" +
            "&biz_type=openservice&method=alipay.open.auth.sdk.code.get&pid=2088000000000000&product_id=APP_FAST_LOGIN" +
            "&scope=kuaijie&sign_type=RSA2&target_id=${me.id}-${call.store.digits(8)}&sign=stand-in"
        Reply.ok(mapOf("data" to info), "获取成功")
    }

    /** ali_user_id: the user_id of a successful authorisation. */
    private fun bind(call: Call): Reply = call.withUser { me ->
        val aliId = call.field("ali_user_id")
        if (!aliUserIdPattern.matches(aliId)) return@withUser Reply.fail("支付宝授权信息无效")
        if (call.store.users.values.any { it.id != me.id && it.aliUserId == aliId }) {
            return@withUser Reply.fail("该支付宝账号已绑定其他用户")
        }
        me.aliUserId = aliId
        Reply.ok(msg = "绑定成功")
    }

    /** type "1" withdrawals, "2" income; page from 1, newest first. */
    private fun userInMoney(call: Call): Reply = call.withUser { me ->
        val type = call.field("type")
        if (type != "1" && type != "2") return@withUser Reply.fail("类型错误")
        page(call, call.store.wallet.records.filter { it.userId == me.id && it.type == type && it.companyId.isEmpty() })
    }

    /** The money records of the caller's company. */
    private fun companyMoney(call: Call): Reply = call.withUser { me ->
        if (me.companyId.isEmpty()) return@withUser Reply.fail("您还不是公司员工")
        page(call, call.store.wallet.records.filter { it.companyId == me.companyId })
    }

    private fun page(call: Call, rows: List<MoneyRecord>): Reply {
        val page = call.field("page").toIntOrNull()?.coerceAtLeast(1) ?: 1
        val list = rows.reversed().drop((page - 1) * PAGE_SIZE).take(PAGE_SIZE).map {
            linkedMapOf(
                "create_time" to WalletState.time(it.time),
                "des" to it.des,
                "id" to it.id.toString(),
                "member_user_id" to it.userId.toString(),
                "money" to (if (it.type == "1") "-" else "+") + money(it.cents),
                "order_num" to it.orderNum,
                "type" to it.type,
                "update_time" to WalletState.time(it.time),
                "company_id" to it.companyId
            )
        }
        return Reply.ok(mapOf("data" to list), "获取成功")
    }

    /** money: yuan with at most 2 decimals, 0.10 at least, the balance at most; paid to the bound Alipay. */
    private fun withdraw(call: Call): Reply = call.withUser { me ->
        val cents = cents(call.field("money")) ?: return@withUser Reply.fail("请输入正确的提现金额")
        when {
            me.aliUserId.isEmpty() -> return@withUser Reply.fail("请先绑定支付宝")
            cents < 10 -> return@withUser Reply.fail("低于最低提现额")
            cents > me.moneyCents -> return@withUser Reply.fail("账户余额不足")
        }
        me.moneyCents -= cents
        call.store.wallet.record(me, "1", cents, "提现到支付宝", "W" + call.store.digits(16))
        Reply.ok(msg = "提现成功，${money(cents)}元已转入支付宝")
    }

    /** "12.5" -> 1250; null for anything but a non-negative amount with at most 2 decimals. */
    fun cents(text: String): Long? = text.toBigDecimalOrNull()
        ?.takeIf { it.signum() >= 0 && it.stripTrailingZeros().scale() <= 2 }
        ?.multiply(BigDecimal(100))?.toLong()
}
