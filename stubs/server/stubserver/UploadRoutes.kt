// Stand-in server (not the real one): file uploads as the served Qiniu SDK makes them. The token
// endpoints issue a Qiniu-style upload token `ak:sign:base64url(policy)` (policy: scope "giggling:<key>",
// deadline) for a new key; POST /upload takes the SDK's multipart form (key, token, crc32, file),
// checks the token's signature, deadline and key, stores the file under files/<key> and answers
// {"code":"200","key",...} with an X-Reqid header, which the SDK requires of a real answer.
package stubserver

import com.sun.net.httpserver.HttpExchange
import java.nio.charset.StandardCharsets.UTF_8
import java.nio.file.Files
import java.util.Base64
import java.util.zip.CRC32
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

object UploadRoutes : RouteArea {
    override fun routes(): Map<String, Handler> = mapOf(
        "upload/getVideoToken" to { call -> token(call) { "video/${it}.mp4" } },
        "upload/getSntToken" to { call ->
            val vname = call.field("vname")
            if (vname.isEmpty()) Reply.fail("缺少视频文件名") else token(call) { vname.substringBeforeLast('.') + ".jpg" }
        },
        "upload/getUserUploadToken" to { call -> token(call) { "goods/${it}.jpg" } },
        "upload/getListImgUploadToken" to { call -> token(call) { "img/${it}.jpg" } },
        "upload/getOtherToken" to { call -> token(call) { "other/${it}.jpg" } }
    )

    private const val ACCESS_KEY = "giggling-stub"
    private val secret = ByteArray(32).also(java.security.SecureRandom()::nextBytes)
    private val base64 = Base64.getUrlEncoder()

    /** VideoTokenEntity: data {token, filename}; the filename is the key the upload must use. */
    private fun token(call: Call, key: (String) -> String): Reply = call.withUser {
        val name = key(call.store.digits(12))
        val policy = """{"scope":"giggling:$name","deadline":${System.currentTimeMillis() / 1000 + 3600}}"""
        val encoded = base64.encodeToString(policy.toByteArray(UTF_8))
        Reply.ok(linkedMapOf("token" to "$ACCESS_KEY:${sign(encoded)}:$encoded", "filename" to name), "获取成功")
    }

    private fun sign(data: String): String = base64.encodeToString(
        Mac.getInstance("HmacSHA1").apply { init(SecretKeySpec(secret, "HmacSHA1")) }.doFinal(data.toByteArray(UTF_8))
    )

    /** Whether a file was uploaded (or seeded) under [key]. */
    fun stored(server: StubServer, key: String): Boolean {
        val file = server.filesDir.resolve(key).normalize()
        return file.startsWith(server.filesDir) && Files.isRegularFile(file)
    }

    /** The SDK's form upload; answers what its ResponseInfo reads. */
    fun handle(server: StubServer, ex: HttpExchange) {
        val parts = multipart(ex.requestHeaders.getFirst("Content-Type").orEmpty(), ex.requestBody.readBytes())
        val key = parts["key"]?.let { String(it, UTF_8) }.orEmpty()
        val token = parts["token"]?.let { String(it, UTF_8) }.orEmpty()
        val file = parts["file"]
        val refusal = when {
            file == null -> "file is missing"
            else -> checkToken(token, key)
                ?: parts["crc32"]?.let { String(it, UTF_8) }?.takeIf { it != CRC32().apply { update(file) }.value.toString() }
                    ?.let { "crc32 mismatch" }
        }
        val (status, body) = if (refusal != null) {
            401 to linkedMapOf("code" to "401", "error" to refusal)
        } else {
            val target = server.filesDir.resolve(key).normalize()
            Files.createDirectories(target.parent)
            Files.write(target, file!!)
            200 to linkedMapOf("code" to "200", "key" to key, "hash" to CRC32().apply { update(file) }.value.toString(16))
        }
        StubServer.log("POST /upload key=$key -> $status ${refusal.orEmpty()}")
        val bytes = Reply.gson.toJson(body).toByteArray(UTF_8)
        ex.responseHeaders.set("Content-Type", "application/json")
        ex.responseHeaders.set("X-Reqid", java.util.UUID.randomUUID().toString())
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
        ex.close()
    }

    /** Null when [token] was issued here, is unexpired and names [key]; else why not. */
    private fun checkToken(token: String, key: String): String? {
        val parts = token.split(':')
        if (parts.size != 3 || parts[0] != ACCESS_KEY || parts[1] != sign(parts[2])) return "bad token"
        val policy = com.google.gson.JsonParser.parseString(String(Base64.getUrlDecoder().decode(parts[2]), UTF_8)).asJsonObject
        if (policy["deadline"].asLong < System.currentTimeMillis() / 1000) return "expired token"
        if (policy["scope"].asString != "giggling:$key") return "key doesn't match token"
        return null
    }

    /** Field name -> content of a multipart/form-data body. */
    private fun multipart(contentType: String, body: ByteArray): Map<String, ByteArray> {
        val boundary = contentType.substringAfter("boundary=", "").trim('"').ifEmpty { return emptyMap() }
        val delimiter = "--$boundary".toByteArray(UTF_8)
        val fields = HashMap<String, ByteArray>()
        var start = indexOf(body, delimiter, 0)
        while (start >= 0) {
            val partStart = start + delimiter.size + 2
            val next = indexOf(body, delimiter, partStart)
            if (next < 0) break
            val headerEnd = indexOf(body, "\r\n\r\n".toByteArray(UTF_8), partStart)
            if (headerEnd in 0 until next) {
                val headers = String(body, partStart, headerEnd - partStart, UTF_8)
                val name = Regex("name=\"([^\"]*)\"").find(headers)?.groupValues?.get(1)
                if (name != null) fields[name] = body.copyOfRange(headerEnd + 4, next - 2)
            }
            start = next
        }
        return fields
    }

    private fun indexOf(data: ByteArray, pattern: ByteArray, from: Int): Int {
        outer@ for (i in from..data.size - pattern.size) {
            for (j in pattern.indices) if (data[i + j] != pattern[j]) continue@outer
            return i
        }
        return -1
    }
}
