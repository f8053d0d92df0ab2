// Stand-in server (not the real one): all state it keeps while it runs, in memory. One Store per
// server; the server calls handlers one at a time while holding this object's lock.
package stubserver

import com.google.gson.JsonObject
import java.security.MessageDigest
import java.security.SecureRandom

class User(
    val id: Int,
    val phone: String,
    var userName: String,
    val mtNumber: String,
    /** id of the user whose mt_number was given as join_mt_number at registration. */
    val inviterId: Int?
) {
    internal var salt = ""
    internal var passwordHash = ""
    var headerImg = ""
    var backgroundImg = ""
    var userSign = ""
    /** "1" ordinary, "2" agent, "3" company staff, "4" agency (MyFragment). */
    var identity = "1"
    /** "1" not certified … "6", see MyFragment. */
    var isauthentication = "1"
    var status = "1"
    /** "1" real-name verified, "2" not (SettingActivity, OtherMyActivity). */
    var isReal = "2"
    var companyId = ""
    var companyName = ""
    var aliUserId = ""
    var integral = 0L
    var moneyCents = 0L
}

class Session(val userId: Int, val sign: String)

class IssuedCode(val code: String, val issuedAt: Long)

/** The record update/AppUpdate answers from (data.json "app_update"); tests may change it. */
class AppUpdateRecord(
    var system: String,
    var versionName: String,
    var versionCode: Int,
    /** Versions older than this must update ("is" 3); newer ones but below versionName may ("is" 2). */
    var minVersionName: String,
    var apk: String
)

class Store(val data: JsonObject) {
    val users = LinkedHashMap<Int, User>()
    /** token -> session */
    val sessions = HashMap<String, Session>()
    /** phone -> last image code issued */
    val imageCodes = HashMap<String, IssuedCode>()
    /** phone -> last SMS code issued */
    val smsCodes = HashMap<String, IssuedCode>()
    /** (follower id, followed id) */
    val follows = LinkedHashSet<Pair<Int, Int>>()
    var codeLifetimeMillis = 10 * 60 * 1000L
    val wallet = WalletState(this)
    val appUpdate: AppUpdateRecord = data.getAsJsonObject("app_update").let {
        AppUpdateRecord(
            it["system"].asString, it["version_name"].asString, it["version_code"].asInt,
            it["min_version_name"].asString, it["apk"].asString
        )
    }

    private val random = SecureRandom()
    private var nextUserId = 1
    val videos = VideoState(this)
    val shop = ShopState(this)
    val releases = ReleaseState()
    val social = SocialState(this)
    val merchants = MerchantState(this)

    /** Alipay's notice that trade [outTradeNo] was paid: the order, task commission or certification fee it names is paid. */
    fun alipayPaid(outTradeNo: String) {
        shop.markPaid(outTradeNo)
        wallet.paid(outTradeNo)
        merchants.feePaid(outTradeNo)
    }

    fun userByPhone(phone: String) = users.values.firstOrNull { it.phone == phone }
    fun userByMtNumber(mt: String) = users.values.firstOrNull { it.mtNumber == mt }
    fun userForToken(token: String): User? = if (token.isEmpty()) null else sessions[token]?.let { users[it.userId] }

    fun digits(n: Int) = (1..n).map { '0' + random.nextInt(10) }.joinToString("")
    private fun hex(bytes: Int) = ByteArray(bytes).also(random::nextBytes).joinToString("") { "%02x".format(it) }

    fun issueImageCode(phone: String): String {
        val code = digits(4)
        imageCodes[phone] = IssuedCode(code, System.currentTimeMillis())
        StubServer.log("image code for $phone: $code")
        return code
    }

    fun issueSmsCode(phone: String): String {
        val code = digits(6)
        smsCodes[phone] = IssuedCode(code, System.currentTimeMillis())
        StubServer.log("sms code for $phone: $code")
        return code
    }

    /** Null when both codes issued for [phone] match and are fresh, else the refusal message. */
    fun checkCodes(phone: String, imgCode: String, smsCode: String): String? {
        val now = System.currentTimeMillis()
        val img = imageCodes[phone] ?: return "请先获取图形验证码"
        if (now - img.issuedAt > codeLifetimeMillis) return "图形验证码已过期，请重新获取"
        if (!img.code.equals(imgCode, ignoreCase = true)) return "图形验证码错误"
        val sms = smsCodes[phone] ?: return "请先获取短信验证码"
        if (now - sms.issuedAt > codeLifetimeMillis) return "短信验证码已过期，请重新获取"
        if (sms.code != smsCode) return "短信验证码错误"
        return null
    }

    /** Codes are used once: a successful register/login/reset spends them. */
    fun spendCodes(phone: String) {
        imageCodes.remove(phone)
        smsCodes.remove(phone)
    }

    fun addUser(phone: String, userName: String, password: String, inviter: User?): User {
        var mt: String
        do mt = (1 + random.nextInt(9)).toString() + digits(7) while (userByMtNumber(mt) != null)
        val user = User(nextUserId++, phone, userName, mt, inviter?.id)
        setPassword(user, password)
        users[user.id] = user
        return user
    }

    fun setPassword(user: User, password: String) {
        user.salt = hex(8)
        user.passwordHash = hash(user.salt, password)
    }

    fun passwordMatches(user: User, password: String) = user.passwordHash == hash(user.salt, password)

    private fun hash(salt: String, password: String) =
        MessageDigest.getInstance("SHA-256").digest((salt + password).toByteArray()).joinToString("") { "%02x".format(it) }

    /** Logs [user] in: a new token and sign; earlier sessions stay valid. Returns the token. */
    fun openSession(user: User): String {
        val token = hex(16)
        sessions[token] = Session(user.id, hex(16))
        return token
    }

    fun closeSessions(user: User) {
        sessions.values.removeIf { it.userId == user.id }
    }

    fun followCount(user: User) = follows.count { it.first == user.id }
    fun fansCount(user: User) = follows.count { it.second == user.id }
    fun isFollowing(follower: User, followed: User) = (follower.id to followed.id) in follows
}
