// Stand-in server (not the real one): tasks. Publishing one with its commission paid through Alipay,
// the task hall, accepting, finishing and confirming (which pays the commission to the taker), the
// users' own lists, and deleting.
package stubserver

import java.util.Date

object TaskRoutes : RouteArea {
    override fun routes(): Map<String, Handler> = mapOf(
        "alipay/release_task" to ::release,
        "alipay/app_task_wait_pay" to ::waitPay,
        "task/task_list" to ::hall,
        "task/my_task_list" to ::published,
        "task/my_receive_task_list" to ::accepted,
        "task/receive_task" to ::receive,
        "task/complete_task" to ::complete,
        "task/publisher_sure" to ::confirm,
        "wxapiv3/delete_task" to ::delete
    )

    /**
     * task_title, content, imgs (upload keys, comma-separated), contacts_name, contacts_phone, money
     * (the commission in yuan). The task waits unpaid; data.data is the Alipay order string.
     */
    private fun release(call: Call): Reply = call.withUser { me ->
        val keys = call.field("imgs").split(',').map { it.trim() }.filter { it.isNotEmpty() }
        val cents = WalletRoutes.cents(call.field("money"))
        when {
            call.field("contacts_name").isEmpty() -> return@withUser Reply.fail("请输入联系人姓名")
            call.field("contacts_phone").isEmpty() -> return@withUser Reply.fail("请输入联系人电话")
            call.field("task_title").isEmpty() -> return@withUser Reply.fail("请输入任务标题")
            cents == null || cents <= 0 -> return@withUser Reply.fail("请输入正确的任务佣金")
            call.field("content").isEmpty() -> return@withUser Reply.fail("请输入任务详情")
            keys.isEmpty() -> return@withUser Reply.fail("请上传任务图片")
            keys.any { !UploadRoutes.stored(call.server, it) } -> return@withUser Reply.fail("任务图片未上传")
        }
        val task = call.store.wallet.addTask(
            me, call.field("task_title"), call.field("content"), keys.map { call.fileUrl(it) },
            call.field("contacts_name"), call.field("contacts_phone"), cents!!
        )
        Reply.ok(mapOf("data" to orderInfo(call, task)), "任务已发布，请支付佣金")
    }

    /** task_id of the caller's unpaid task: its Alipay order string again. */
    private fun waitPay(call: Call): Reply = call.withUser { me ->
        val task = find(call) ?: return@withUser Reply.fail("任务不存在")
        if (task.publisherId != me.id) return@withUser Reply.fail("只能支付自己发布的任务")
        if (task.status != "6") return@withUser Reply.fail("该任务已支付")
        Reply.ok(mapOf("data" to orderInfo(call, task)), "获取成功")
    }

    private fun orderInfo(call: Call, task: Task) =
        "app_id=2021000000000000&method=alipay.trade.app.pay&charset=utf-8&out_trade_no=${task.tradeNo}" +
            "&total_amount=${money(task.cents)}&subject=任务佣金" +
            "&sign_type=RSA2&timestamp=${WalletState.time(Date())}&version=1.0&sign=stand-in"

    /** user_id "" for every open task but the caller's, else that user's open tasks. */
    private fun hall(call: Call): Reply {
        val me = call.user
        val userId = call.field("user_id").toIntOrNull()
        val open = call.store.wallet.tasks.values.filter {
            it.status == "2" && if (userId == null) it.publisherId != me?.id else it.publisherId == userId
        }
        return page(call, open)
    }

    private fun published(call: Call): Reply = call.withUser { me ->
        page(call, call.store.wallet.tasks.values.filter { it.publisherId == me.id && me.id !in it.hiddenFor })
    }

    private fun accepted(call: Call): Reply = call.withUser { me ->
        page(call, call.store.wallet.tasks.values.filter { it.takerId == me.id && me.id !in it.hiddenFor })
    }

    private fun receive(call: Call): Reply =
        step(call, { t, me -> t.publisherId != me.id }, "不能接自己发布的任务", "2", "该任务已被接单", "1", "接单成功") { t, me ->
            t.takerId = me.id
        }

    /** The taker reports the task done; the publisher then confirms. */
    private fun complete(call: Call): Reply =
        step(call, { t, me -> t.takerId == me.id }, "这不是您接的任务", "1", "任务不在进行中", "5", "已完成，等待发布者确认")

    /** The publisher confirms; the commission goes to the taker's balance as income. */
    private fun confirm(call: Call): Reply =
        step(call, { t, me -> t.publisherId == me.id }, "只能确认自己发布的任务", "5", "接单人还未完成任务", "4", "已确认完成") { t, _ ->
            val taker = call.store.users.getValue(t.takerId!!)
            taker.moneyCents += t.cents
            call.store.wallet.record(taker, "2", t.cents, "任务佣金：${t.title}", t.tradeNo)
        }

    /** Moves task_id from status [from] to [to] if [allowed] for the caller (else [refused]), then runs [then]. */
    private fun step(
        call: Call, allowed: (Task, User) -> Boolean, refused: String, from: String, notFrom: String, to: String,
        done: String, then: (Task, User) -> Unit = { _, _ -> }
    ): Reply = call.withUser { me ->
        val task = find(call) ?: return@withUser Reply.fail("任务不存在")
        when {
            !allowed(task, me) -> return@withUser Reply.fail(refused)
            task.status != from -> return@withUser Reply.fail(notFrom)
        }
        then(task, me)
        task.status = to
        task.updated = Date()
        Reply.ok(msg = done)
    }

    /** The publisher deletes an unpaid, open or confirmed task; the taker only a confirmed one. */
    private fun delete(call: Call): Reply = call.withUser { me ->
        val wallet = call.store.wallet
        val task = find(call)?.takeIf { me.id !in it.hiddenFor } ?: return@withUser Reply.fail("任务不存在")
        when {
            task.publisherId != me.id && task.takerId != me.id -> return@withUser Reply.fail("任务不存在")
            task.status == "4" -> task.hiddenFor.add(me.id)
            task.publisherId == me.id && (task.status == "2" || task.status == "6") -> wallet.tasks.remove(task.id)
            else -> return@withUser Reply.fail("任务进行中，不能删除")
        }
        Reply.ok(msg = "删除成功")
    }

    private fun find(call: Call) = call.field("task_id").toIntOrNull()?.let { call.store.wallet.tasks[it] }

    /** TaskListEntity, newest first, pages of 10. */
    private fun page(call: Call, tasks: List<Task>): Reply {
        val page = call.field("page").toIntOrNull()?.coerceAtLeast(1) ?: 1
        val size = WalletRoutes.PAGE_SIZE
        val rows = tasks.reversed().drop((page - 1) * size).take(size).map { t ->
            val publisher = call.store.users[t.publisherId]
            val money = money(t.cents)
            linkedMapOf(
                "contacts_name" to t.contactsName, "contacts_phone" to t.contactsPhone, "content" to t.content,
                "create_time" to WalletState.time(t.created), "id" to t.id.toString(), "imgs" to t.imgs,
                "status" to t.status, "task_title" to t.title, "update_time" to WalletState.time(t.updated),
                "user_headerimg" to call.store.videos.fileUrl(call, publisher?.headerImg.orEmpty()), "user_id" to t.publisherId.toString(),
                "money" to money, "commission_money" to money, "ali_trade_no" to t.tradeNo,
                "wx_trade_no" to "", "pay_type" to "1"
            )
        }
        return Reply.ok(mapOf("data" to rows, "count" to tasks.size.toString()), "获取成功")
    }
}
