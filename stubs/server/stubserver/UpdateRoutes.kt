// Stand-in server (not the real one): app update check, answered from data.json's "app_update".
package stubserver

object UpdateRoutes : RouteArea {
    override fun routes(): Map<String, Handler> = mapOf("update/AppUpdate" to ::appUpdate)

    /**
     * v (the app's version name, e.g. "2.00"), system ("2" = Android). Answers UpdateEntity, which
     * has no data: {code, msg, is, url}. is "1" = up to date, "2" = optional update, "3" = forced
     * (v older than min_version_name). url = this server's /files/<apk>.
     */
    private fun appUpdate(call: Call): Reply {
        val v = call.field("v")
        if (v.isEmpty()) return Reply.fail("缺少版本号")
        val rec = call.store.appUpdate
        val state = when {
            call.field("system") != rec.system || compareVersions(v, rec.versionName) >= 0 -> "1"
            compareVersions(v, rec.minVersionName) < 0 -> "3"
            else -> "2"
        }
        val msg = if (state == "1") "已是最新版本" else "发现新版本 ${rec.versionName}"
        return Reply.json(linkedMapOf("code" to 1, "msg" to msg, "is" to state, "url" to call.fileUrl(rec.apk)))
    }

    /** Dotted version names compared part by part as numbers ("2.00" == "2.0" < "2.10"). */
    fun compareVersions(a: String, b: String): Int {
        val pa = a.split('.').map { it.trim().toIntOrNull() ?: 0 }
        val pb = b.split('.').map { it.trim().toIntOrNull() ?: 0 }
        for (i in 0 until maxOf(pa.size, pb.size)) {
            val c = pa.getOrElse(i) { 0 }.compareTo(pb.getOrElse(i) { 0 })
            if (c != 0) return c
        }
        return 0
    }
}
