// Stand-in server (not the real one): one request (Call), one answer (Reply), and the route table
// that maps the path after /api/ to a handler. Each area of the app has one route file listed here.
package stubserver

import com.google.gson.GsonBuilder
import com.sun.net.httpserver.Headers
import java.nio.charset.StandardCharsets.UTF_8

typealias Handler = (Call) -> Reply

/** One area's endpoints, keyed by the path after /api/ exactly as ApiService writes it. */
interface RouteArea {
    fun routes(): Map<String, Handler>
}

object RouteTable {
    /** Later issues add their areas (videos, comments, follows, goods, …) to this list. */
    private val areas: List<RouteArea> = listOf(AccountRoutes, UpdateRoutes, UploadRoutes, VideoRoutes, ReleaseRoutes, ShopRoutes, OrderRoutes, SocialRoutes, WalletRoutes, ScoreRoutes, TaskRoutes, MerchantRoutes)

    fun build(): Map<String, Handler> {
        val table = HashMap<String, Handler>()
        for (area in areas) for ((path, handler) in area.routes()) {
            require(table.put(path, handler) == null) { "route $path registered twice" }
        }
        return table
    }
}

class Call(
    val server: StubServer,
    val method: String,
    val path: String,
    val fields: Map<String, String>,
    private val headers: Headers
) {
    val store: Store get() = server.store

    /** A form or query field, trimmed; "" when absent. */
    fun field(name: String): String = fields[name]?.trim().orEmpty()

    fun header(name: String): String = headers.getFirst(name)?.trim().orEmpty()

    /** The logged-in user named by the `token` header, or null. */
    val user: User? get() = store.userForToken(header("token"))

    /** Runs [block] for the logged-in user, or answers 401 when the token is missing or unknown. */
    fun withUser(block: (User) -> Reply): Reply = user?.let(block) ?: Reply.expired()

    /** "http://host:port" as the client reached this server (falls back to the bound address). */
    val origin: String get() = "http://" + header("Host").ifEmpty { "${server.host}:${server.port}" }

    fun fileUrl(name: String): String = "$origin/files/$name"
}

class Reply(val status: Int, val contentType: String, val body: ByteArray, val note: String = "") {
    companion object {
        val gson = GsonBuilder().serializeNulls().disableHtmlEscaping().create()!!

        fun json(value: Any?, status: Int = 200): Reply {
            val note = (value as? Map<*, *>)?.let { "code=${it["code"]} ${it["msg"]}" }.orEmpty()
            return Reply(status, "application/json; charset=utf-8", gson.toJson(value).toByteArray(UTF_8), note)
        }

        /** code 1: accepted; [data] is what the entity class's `data` decodes. */
        fun ok(data: Any? = null, msg: String = "操作成功") = json(linkedMapOf("code" to 1, "msg" to msg, "data" to data))

        /** Refused: code other than 1, a message the app toasts. */
        fun fail(msg: String, code: Int = 0) = json(linkedMapOf("code" to code, "msg" to msg, "data" to null))

        fun expired() = fail("登录已过期，请重新登录", 401)

        fun bytes(contentType: String, body: ByteArray, status: Int = 200) = Reply(status, contentType, body, "${body.size} bytes")
    }
}
