// Stand-in server (not the real one): state of the wallet, points and task areas. Money records
// (withdrawals and income), points earned with the day of each check-in, and the task hall's tasks
// with their states. Points themselves are User.integral, money User.moneyCents.
package stubserver

import java.text.SimpleDateFormat
import java.util.Date

/** One line of userinfo/user_in_money: type "1" a withdrawal, "2" income. */
class MoneyRecord(
    val id: Int,
    val userId: Int,
    val type: String,
    val cents: Long,
    val des: String,
    val orderNum: String,
    val companyId: String,
    val time: Date
)

/** Points earned: kind is a score_view_data key ("daka", "look_video", "share_wx", "register", ...). */
class ScoreEvent(val userId: Int, val kind: String, val points: Long, val time: Date)

/** A task; status "6" unpaid, "2" open, "1" taken, "5" done (awaiting the publisher), "4" confirmed. */
class Task(
    val id: Int,
    val publisherId: Int,
    val title: String,
    val content: String,
    val imgs: List<String>,
    val contactsName: String,
    val contactsPhone: String,
    val cents: Long,
    val tradeNo: String,
    val created: Date
) {
    var status = "6"
    var takerId: Int? = null
    var updated = created
    /** ids of the users who deleted it from their lists (a confirmed task stays for the other side). */
    val hiddenFor = HashSet<Int>()
}

class WalletState(private val store: Store) {
    val records = ArrayList<MoneyRecord>()
    val scoreEvents = ArrayList<ScoreEvent>()
    val tasks = LinkedHashMap<Int, Task>()
    private var nextRecordId = 1
    private var nextTaskId = 1

    /** A personal record, or with [companyId] one of that company's account. */
    fun record(user: User, type: String, cents: Long, des: String, orderNum: String = "", companyId: String = "") =
        MoneyRecord(nextRecordId++, user.id, type, cents, des, orderNum, companyId, Date()).also { records.add(it) }

    /** Adds [points] to the user's integral and remembers where they came from. */
    fun earn(user: User, kind: String, points: Long) {
        user.integral += points
        scoreEvents.add(ScoreEvent(user.id, kind, points, Date()))
    }

    fun events(user: User, kind: String) = scoreEvents.filter { it.userId == user.id && it.kind == kind }

    private fun scoreRules() = store.data.getAsJsonObject("score_rules")

    /** The points of data.json "score_rules" daily [kind], up to its times a day: what was earned, 0 once used up. */
    fun earnDaily(user: User, kind: String): Long {
        val rule = scoreRules().getAsJsonObject("daily").getAsJsonObject(kind)
        if (events(user, kind).count { day(it.time) == day(Date()) } >= rule["times"].asInt) return 0
        return rule["score"].asLong.also { earn(user, kind, it) }
    }

    /** The points of score_rules "earn" for [kind]; a once-task ("once") earns them only the first time. */
    fun earnFor(user: User, kind: String) {
        if (scoreRules().getAsJsonObject("once").has(kind) && events(user, kind).isNotEmpty()) return
        earn(user, kind, scoreRules().getAsJsonObject("earn")[kind].asLong)
    }

    fun checkedInToday(user: User) = events(user, "daka").any { day(it.time) == day(Date()) }

    fun addTask(
        publisher: User, title: String, content: String, imgs: List<String>,
        name: String, phone: String, cents: Long
    ): Task {
        val task = Task(nextTaskId++, publisher.id, title, content, imgs, name, phone, cents, "T" + store.digits(16), Date())
        tasks[task.id] = task
        return task
    }

    /** What Alipay's notice of a paid trade does: the unpaid task opens in the task hall. */
    fun paid(tradeNo: String) {
        tasks.values.firstOrNull { it.tradeNo == tradeNo && it.status == "6" }?.let {
            it.status = "2"
            it.updated = Date()
        }
    }

    companion object {
        fun day(d: Date): String = SimpleDateFormat("yyyy-MM-dd").format(d)
        fun time(d: Date): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d)
    }
}
