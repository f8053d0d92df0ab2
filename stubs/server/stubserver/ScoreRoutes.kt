// Stand-in server (not the real one): the points centre. Its page data computed from the user's
// points and what earned them today, the daily check-in, and the rules (data.json "score_rules").
package stubserver

import java.util.Date

object ScoreRoutes : RouteArea {
    override fun routes(): Map<String, Handler> = mapOf(
        "score/score_view_data" to ::viewData,
        "score/daKa" to ::daKa,
        "score/scoreRule" to ::rule
    )

    private fun rules(store: Store) = store.data.getAsJsonObject("score_rules")

    /** ScoreViewEntity: the total, today's check-in, each daily task as score / times done / times allowed. */
    private fun viewData(call: Call): Reply = call.withUser { me ->
        val store = call.store
        val wallet = store.wallet
        val rules = rules(store)
        val today = WalletState.day(Date())
        val data = linkedMapOf<String, Any>(
            "punch_card" to if (wallet.checkedInToday(me)) "1" else "0",
            "fill_in" to if (me.inviterId == null) "0" else "1",
            "total" to me.integral.toString(),
            "score" to rules.getAsJsonObject("exchange").let { mapOf("score" to it["score"].asString, "val" to it["val"].asString) },
            "invitation" to wallet.events(me, "invitation").sumOf { it.points },
            "purchase" to wallet.events(me, "purchase").sumOf { it.points }
        )
        for ((kind, rule) in rules.getAsJsonObject("daily").entrySet()) {
            val done = wallet.events(me, kind).filter { WalletState.day(it.time) == today }
            data[kind] = mapOf(
                "score" to done.sumOf { it.points },
                "total_ci" to rule.asJsonObject["times"].asInt,
                "yi_ci" to done.size
            )
        }
        for ((kind, status) in rules.getAsJsonObject("once").entrySet()) {
            data[kind] = mapOf("status" to status.asString, "val" to wallet.events(me, kind).sumOf { it.points }.toString())
        }
        Reply.ok(data, "获取成功")
    }

    /** One check-in a day, worth data.json's daka points. */
    private fun daKa(call: Call): Reply = call.withUser { me ->
        val wallet = call.store.wallet
        if (wallet.checkedInToday(me)) return@withUser Reply.fail("今天已经签到过了")
        val points = rules(call.store)["daka"].asLong
        wallet.earn(me, "daka", points)
        Reply.ok(msg = "签到成功，获得${points}积分")
    }

    private fun rule(call: Call): Reply = Reply.ok(rules(call.store)["text"].asString, "获取成功")
}
