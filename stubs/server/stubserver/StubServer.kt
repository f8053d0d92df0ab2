// Stand-in for the app's server (not the real one): a small HTTP program on loopback, built on the
// JDK's com.sun.net.httpserver, that serves the ApiService paths under /api/ from in-memory state
// (Store) and files under /files/. Start: StubServer.start(port) in-process, or
// `java -cp <classes>:<kotlin-stdlib>:<gson> stubserver.StubServer [port]`.
package stubserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.JarURLConnection
import java.net.URLDecoder
import java.nio.charset.StandardCharsets.UTF_8
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class StubServer private constructor(
    val host: String,
    val store: Store,
    val filesDir: Path,
    private val http: HttpServer,
    private val pool: ExecutorService
) {
    private val routes: Map<String, Handler> = RouteTable.build()

    val port: Int get() = http.address.port
    val baseUrl: String get() = "http://$host:$port/api/"
    val filesUrl: String get() = "http://$host:$port/files/"

    fun stop() {
        http.stop(0)
        pool.shutdownNow()
        filesDir.toFile().deleteRecursively()
    }

    private fun handleApi(ex: HttpExchange) {
        val path = URLDecoder.decode(ex.requestURI.rawPath.removePrefix("/api/"), UTF_8)
        val fields = LinkedHashMap<String, String>()
        parseForm(ex.requestURI.rawQuery, fields)
        val body = ex.requestBody.readBytes()
        val type = ex.requestHeaders.getFirst("Content-Type").orEmpty()
        if (type.isEmpty() || type.startsWith("application/x-www-form-urlencoded")) parseForm(String(body, UTF_8), fields)
        val call = Call(this, ex.requestMethod, path, fields, ex.requestHeaders)
        val handler = routes[path] ?: routes.entries.firstOrNull { it.key.equals(path, ignoreCase = true) }?.value
        val reply = try {
            if (handler == null) Reply.json(mapOf("code" to 404, "msg" to "接口不存在: $path", "data" to null), 404)
            else synchronized(store) { handler(call) }
        } catch (e: Exception) {
            e.printStackTrace()
            Reply.json(mapOf("code" to 500, "msg" to "服务器错误: $e", "data" to null), 500)
        }
        log("${ex.requestMethod} /api/$path ${showFields(fields)} -> ${reply.status} ${reply.note}")
        send(ex, reply)
    }

    private fun handleFile(ex: HttpExchange) {
        val name = URLDecoder.decode(ex.requestURI.rawPath.removePrefix("/files/"), UTF_8)
        val file = filesDir.resolve(name).normalize()
        val reply = if (!file.startsWith(filesDir) || !Files.isRegularFile(file)) {
            Reply.json(mapOf("code" to 404, "msg" to "文件不存在", "data" to null), 404)
        } else {
            Reply(200, contentType(name), Files.readAllBytes(file), "file")
        }
        log("${ex.requestMethod} /files/$name -> ${reply.status} ${reply.body.size} bytes")
        send(ex, reply, head = ex.requestMethod == "HEAD")
    }

    private fun handleOther(ex: HttpExchange) {
        ex.requestBody.readBytes()
        log("${ex.requestMethod} ${ex.requestURI.rawPath} -> 404")
        send(ex, Reply.json(mapOf("code" to 404, "msg" to "未知路径", "data" to null), 404))
    }

    private fun send(ex: HttpExchange, reply: Reply, head: Boolean = false) {
        ex.responseHeaders.set("Content-Type", reply.contentType)
        ex.responseHeaders.set("Cache-Control", "no-store")
        if (head) {
            ex.responseHeaders.set("Content-Length", reply.body.size.toString())
            ex.sendResponseHeaders(reply.status, -1)
        } else {
            ex.sendResponseHeaders(reply.status, if (reply.body.isEmpty()) -1 else reply.body.size.toLong())
            ex.responseBody.use { it.write(reply.body) }
        }
        ex.close()
    }

    companion object {
        /** Binds [host] (a loopback address) on [port]; 0 picks a free port. */
        @JvmStatic
        @JvmOverloads
        fun start(port: Int = 0, host: String = "127.0.0.1"): StubServer {
            require(InetAddress.getByName(host).isLoopbackAddress) { "stub server binds loopback only, not $host" }
            if (System.getProperty("java.awt.headless") == null) System.setProperty("java.awt.headless", "true")
            val store = Store(loadData())
            val filesDir = Files.createTempDirectory("stubserver-files")
            seedFiles(filesDir)
            val http = HttpServer.create(InetSocketAddress(InetAddress.getByName(host), port), 0)
            val pool = Executors.newCachedThreadPool { r -> Thread(r, "stubserver").apply { isDaemon = true } }
            http.executor = pool
            val server = StubServer(host, store, filesDir, http, pool)
            http.createContext("/api/") { server.handleApi(it) }
            http.createContext("/files/") { server.handleFile(it) }
            http.createContext("/upload") { UploadRoutes.upload(server, it) }
            http.createContext("/") { server.handleOther(it) }
            http.start()
            return server
        }

        @JvmStatic
        fun main(args: Array<String>) {
            val server = start(args.getOrNull(0)?.toInt() ?: 8080)
            println("stub server listening: ${server.baseUrl}")
            println("files served from ${server.filesDir} at ${server.filesUrl}")
            Runtime.getRuntime().addShutdownHook(Thread { server.stop() })
            Thread.currentThread().join()
        }

        fun log(line: String) = println("[stubserver] $line")

        private fun loadData(): com.google.gson.JsonObject {
            val stream = StubServer::class.java.getResourceAsStream("/stubserver/data.json")
                ?: error("stubserver/data.json is not on the class path")
            return stream.reader(UTF_8).use { com.google.gson.JsonParser.parseReader(it).asJsonObject }
        }

        /** Copies the class-path folder stubserver/files/ (a directory or inside a jar), if present. */
        private fun seedFiles(dir: Path) {
            val url = StubServer::class.java.getResource("/stubserver/files/") ?: return
            when (url.protocol) {
                "file" -> File(url.toURI()).walkTopDown().filter { it.isFile }.forEach { f ->
                    val target = dir.resolve(f.relativeTo(File(url.toURI())).path)
                    Files.createDirectories(target.parent)
                    Files.copy(f.toPath(), target)
                }
                "jar" -> {
                    val conn = url.openConnection() as JarURLConnection
                    val prefix = conn.entryName.trimEnd('/') + "/"
                    conn.jarFile.use { jar ->
                        jar.entries().asSequence().filter { !it.isDirectory && it.name.startsWith(prefix) }.forEach { e ->
                            val target = dir.resolve(e.name.removePrefix(prefix))
                            Files.createDirectories(target.parent)
                            jar.getInputStream(e).use { Files.copy(it, target) }
                        }
                    }
                }
            }
        }

        private fun parseForm(text: String?, into: MutableMap<String, String>) {
            if (text.isNullOrEmpty()) return
            for (pair in text.split('&')) {
                if (pair.isEmpty()) continue
                val i = pair.indexOf('=')
                val key = URLDecoder.decode(if (i < 0) pair else pair.substring(0, i), UTF_8)
                into[key] = if (i < 0) "" else URLDecoder.decode(pair.substring(i + 1), UTF_8)
            }
        }

        private fun showFields(fields: Map<String, String>) = fields.entries.joinToString(", ", "{", "}") { (k, v) ->
            if (k.contains("password", true) || k.contains("pwd", true)) "$k=***" else "$k=$v"
        }

        private fun contentType(name: String) = when (name.substringAfterLast('.', "").lowercase()) {
            "apk" -> "application/vnd.android.package-archive"
            "png" -> "image/png"
            "jpg", "jpeg" -> "image/jpeg"
            "gif" -> "image/gif"
            "mp4" -> "video/mp4"
            "json" -> "application/json; charset=utf-8"
            "txt" -> "text/plain; charset=utf-8"
            else -> "application/octet-stream"
        }
    }
}
