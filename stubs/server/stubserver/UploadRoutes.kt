// Stand-in server (not the real one): Qiniu-style uploads. upload/getOtherToken gives an upload
// token "ak:sign:base64url(policy)" (policy {scope "bucket:key", deadline}, sign an HMAC-SHA1 of the
// encoded policy) and the key to upload under; POST /upload is Qiniu's form upload (multipart fields
// key, token, file) as the Qiniu SDK 7.5.2 sends it. It checks the token, stores the file under
// /files/<key> and answers JSON {code 200, key, hash} with an X-Reqid header, as the SDK parses it.
package stubserver

import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import java.nio.charset.StandardCharsets.ISO_8859_1
import java.nio.charset.StandardCharsets.UTF_8
import java.nio.file.Files
import java.security.MessageDigest
import java.util.Base64
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

object UploadRoutes : RouteArea {
    override fun routes(): Map<String, Handler> = mapOf("upload/getOtherToken" to ::otherToken)

    private const val ACCESS_KEY = "stand-in-ak"
    private const val BUCKET = "giggling"
    private val secret = ByteArray(20).also { java.security.SecureRandom().nextBytes(it) }
    private val b64 = Base64.getUrlEncoder()

    /** VideoTokenEntity: {token, filename}, a new image key under other/ for the logged-in user. */
    private fun otherToken(call: Call): Reply = call.withUser { me ->
        val key = "other/${me.id}-${System.currentTimeMillis()}-${call.store.digits(6)}.jpg"
        Reply.ok(mapOf("token" to token(key), "filename" to key), "获取成功")
    }

    fun token(key: String, lifetimeSeconds: Long = 3600): String {
        val policy = Reply.gson.toJson(mapOf("scope" to "$BUCKET:$key", "deadline" to System.currentTimeMillis() / 1000 + lifetimeSeconds))
        val encoded = b64.encodeToString(policy.toByteArray(UTF_8))
        return "$ACCESS_KEY:${sign(encoded)}:$encoded"
    }

    private fun sign(data: String): String {
        val mac = Mac.getInstance("HmacSHA1").apply { init(SecretKeySpec(secret, "HmacSHA1")) }
        return b64.encodeToString(mac.doFinal(data.toByteArray(UTF_8)))
    }

    /** Whether a file was uploaded (or seeded) under [key]. */
    fun stored(server: StubServer, key: String): Boolean {
        val file = server.filesDir.resolve(key).normalize()
        return file.startsWith(server.filesDir) && Files.isRegularFile(file)
    }

    /** POST /upload: the form upload. */
    fun upload(server: StubServer, ex: HttpExchange) {
        val body = ex.requestBody.readBytes()
        val (status, answer) = synchronized(server.store) {
            try {
                accept(server, ex.requestHeaders.getFirst("Content-Type").orEmpty(), body)
            } catch (e: Exception) {
                400 to mapOf("error" to "bad upload: $e")
            }
        }
        StubServer.log("${ex.requestMethod} /upload -> $status $answer")
        val bytes = Reply.gson.toJson(answer).toByteArray(UTF_8)
        ex.responseHeaders.set("Content-Type", "application/json")
        ex.responseHeaders.set("X-Reqid", "stand-in-" + System.nanoTime())
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
        ex.close()
    }

    private fun accept(server: StubServer, type: String, body: ByteArray): Pair<Int, Map<String, Any>> {
        val parts = multipart(type, body)
        val token = parts["token"]?.let { String(it, UTF_8) } ?: return 401 to mapOf("error" to "token not specified")
        val file = parts["file"] ?: return 400 to mapOf("error" to "file not specified")
        val fields = token.split(':')
        if (fields.size != 3 || fields[0] != ACCESS_KEY || fields[1] != sign(fields[2])) return 401 to mapOf("error" to "bad token")
        val policy = JsonParser.parseString(String(Base64.getUrlDecoder().decode(fields[2]), UTF_8)).asJsonObject
        if (policy["deadline"].asLong < System.currentTimeMillis() / 1000) return 401 to mapOf("error" to "expired token")
        val key = policy["scope"].asString.substringAfter("$BUCKET:")
        if (parts["key"]?.let { String(it, UTF_8) } != key) return 403 to mapOf("error" to "key doesn't match with scope")
        val target = server.filesDir.resolve(key).normalize()
        if (!target.startsWith(server.filesDir)) return 403 to mapOf("error" to "bad key")
        Files.createDirectories(target.parent)
        Files.write(target, file)
        val hash = MessageDigest.getInstance("SHA-1").digest(file).joinToString("") { "%02x".format(it) }
        return 200 to linkedMapOf("code" to 200, "key" to key, "hash" to hash)
    }

    /** The parts of a multipart/form-data body by field name. */
    private fun multipart(type: String, body: ByteArray): Map<String, ByteArray> {
        val boundary = type.substringAfter("boundary=", "").trim('"')
        require(boundary.isNotEmpty()) { "not multipart: $type" }
        // ISO-8859-1 maps each byte to one char, so indexes in the text are indexes in the body.
        val text = String(body, ISO_8859_1)
        val parts = HashMap<String, ByteArray>()
        for (chunk in text.split("--$boundary").drop(1)) {
            if (chunk.startsWith("--")) break
            val headerEnd = chunk.indexOf("\r\n\r\n")
            if (headerEnd < 0) continue
            val name = Regex("name=\"([^\"]*)\"").find(chunk.substring(0, headerEnd))?.groupValues?.get(1) ?: continue
            parts[name] = chunk.substring(headerEnd + 4).removeSuffix("\r\n").toByteArray(ISO_8859_1)
        }
        return parts
    }
}
