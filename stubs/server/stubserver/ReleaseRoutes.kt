// Stand-in server (not the real one): publishing a video (insert_video after the video's upload, then
// user_upload_video with the uploaded keys, a product's goods and specs for video_type "2"), the
// reference lists the publish and search screens pick from (video labels, goods units, industries:
// data.json "video_labels", "goods_units", "industries") and the video search.
package stubserver

import com.google.gson.JsonArray
import com.google.gson.JsonParser
import java.math.BigDecimal
import java.math.RoundingMode
import java.nio.file.Files

/** Videos uploaded and announced with insert_video but not yet published: key -> uploader's id. */
class ReleaseState {
    val inserted = HashMap<String, Int>()
}

object ReleaseRoutes : RouteArea {
    override fun routes(): Map<String, Handler> = mapOf(
        "uservideo/insert_video" to ::insertVideo,
        "uservideo/user_upload_video" to ::publish,
        "Uservideo/getVideLabel" to { call -> Reply.ok(labels(call).map { it + ("isCheck" to false) }, "获取成功") },
        "uservideo/get_good_unit" to { call -> Reply.ok(units(call).map { it + ("isCheck" to false) }, "获取成功") },
        "videoedit/get_industry" to { call -> Reply.ok(call.store.data.getAsJsonArray("industries"), "获取成功") },
        "uservideo/search_video" to ::search
    )

    private fun list(call: Call, key: String): List<Map<String, Any>> = call.store.data.getAsJsonArray(key).map { e ->
        e.asJsonObject.entrySet().associate { it.key to it.value.asString }
    }

    /** VideLabelEntity.Data without isCheck: id, val, status. */
    private fun labels(call: Call) = list(call, "video_labels")

    /** VideDanWeiEntity.Data without isCheck: id, name, status. */
    private fun units(call: Call) = list(call, "goods_units")

    /** A file the upload area holds under files/ (a key the SDK uploaded, or a sample file). */
    private fun held(call: Call, key: String): Boolean {
        val dir = call.server.filesDir
        val file = dir.resolve(key).normalize()
        return key.isNotEmpty() && file.startsWith(dir) && Files.isRegularFile(file)
    }

    /** url: the key of the video just uploaded; it may then be published once by its uploader. */
    private fun insertVideo(call: Call): Reply = call.withUser { me ->
        val key = call.field("url")
        when {
            key.isEmpty() -> Reply.fail("请上传视频")
            !held(call, key) -> Reply.fail("视频文件不存在")
            else -> {
                call.store.releases.inserted[key] = me.id
                Reply.ok(msg = "上传成功")
            }
        }
    }

    /** A price as a 2-decimal string, or null when it is not a number above 0. */
    private fun price(text: String): String? =
        text.toBigDecimalOrNull()?.takeIf { it > BigDecimal.ZERO }?.setScale(2, RoundingMode.HALF_UP)?.toPlainString()

    /** The good_spec rows [descript, price, stock], or null when there is none or one is wrong. */
    private fun specs(text: String): List<Triple<String, String, Int>>? {
        val rows = try {
            JsonParser.parseString(text) as? JsonArray
        } catch (e: RuntimeException) {
            null
        } ?: return null
        val specs = rows.map { e ->
            val o = e as? com.google.gson.JsonObject ?: return null
            val name = o["descript"]?.asString?.trim().orEmpty()
            val add = o["price"]?.asString?.trim()?.toBigDecimalOrNull()?.takeIf { it >= BigDecimal.ZERO } ?: return null
            val stock = o["stock"]?.asString?.trim()?.toIntOrNull()?.takeIf { it >= 0 } ?: return null
            if (name.isEmpty()) return null
            Triple(name, add.setScale(2, RoundingMode.HALF_UP).toPlainString(), stock)
        }
        return specs.ifEmpty { null }
    }

    /**
     * video_type ("1" life, "2" product), title, tags_id, cover_img, arae_id, lng, lat, city_name, url;
     * a product adds good_title, old_price, now_price, good_imgs (comma keys), descript, good_spec (JSON
     * [{descript, price, stock}]) and unit_id.
     */
    private fun publish(call: Call): Reply = call.withUser { me ->
        val type = call.field("video_type")
        val url = call.field("url")
        val cover = call.field("cover_img")
        val tags = call.field("tags_id").split(',').map { it.trim() }.filter { it.isNotEmpty() }
        val labelIds = labels(call).map { it["id"] }
        val refusal = when {
            type != "1" && type != "2" -> "视频类型不正确"
            call.field("title").isEmpty() -> "请输入视频标题"
            url.isEmpty() -> "请上传视频"
            call.store.releases.inserted[url] != me.id -> "视频未上传完成，请重新上传"
            cover.isEmpty() || !held(call, cover) -> "请上传视频封面"
            tags.isEmpty() -> "请选择视频标签"
            tags.any { it !in labelIds } -> "视频标签不存在"
            call.field("city_name").isEmpty() -> "请选择城市"
            else -> null
        }
        if (refusal != null) return@withUser Reply.fail(refusal)
        if (type == "2") goodsRefusal(call)?.let { return@withUser Reply.fail(it) }

        val videos = call.store.videos
        val video = videos.add(me, type, call.field("title"), cover, url)
        video.tagsId = tags.joinToString(",")
        video.araeId = call.field("arae_id").toIntOrNull() ?: 0
        video.cityName = call.field("city_name")
        video.lng = call.field("lng")
        video.lat = call.field("lat")
        call.store.releases.inserted.remove(url)
        // The points centre shows upload_video2 in its life-video row and upload_video1 in the other.
        call.store.wallet.earnDaily(me, if (type == "1") "upload_video2" else "upload_video1")
        if (type == "2") {
            val goods = videos.addGoods(video, call.field("good_title"), price(call.field("old_price"))!!, price(call.field("now_price"))!!)
            goods.imgs.addAll(call.field("good_imgs").split(',').filter { it.isNotBlank() })
            goods.descript = call.field("descript")
            goods.unitId = call.field("unit_id")
            for ((name, add, stock) in specs(call.field("good_spec"))!!) videos.addSpec(goods, name, add, stock)
        }
        Reply.ok(msg = "发布成功")
    }

    private fun goodsRefusal(call: Call): String? {
        val imgs = call.field("good_imgs").split(',').filter { it.isNotBlank() }
        val old = price(call.field("old_price"))
        val now = price(call.field("now_price"))
        return when {
            call.field("good_title").isEmpty() -> "请输入商品标题"
            old == null -> "原价不正确"
            now == null -> "现价不正确"
            imgs.isEmpty() || imgs.any { !held(call, it) } -> "请上传商品图片"
            call.field("descript").isEmpty() -> "请输入商品描述"
            units(call).none { it["id"] == call.field("unit_id") } -> "请选择商品单位"
            specs(call.field("good_spec")) == null -> "规格参数不正确"
            else -> null
        }
    }

    /**
     * search_name (in the title), video_type, industry_id, arae_id ("" = any), page: SearchVideoEntity,
     * data {data: rows newest first, 10 a page, count: all matches}.
     */
    private fun search(call: Call): Reply {
        val viewer = call.user
        val name = call.field("search_name")
        val type = call.field("video_type")
        val industry = call.field("industry_id")
        val area = call.field("arae_id")
        val found = call.store.videos.visible(viewer).filter {
            it.title.contains(name, ignoreCase = true) &&
                (type.isEmpty() || it.videoType == type) &&
                (industry.isEmpty() || it.industryId == industry) &&
                (area.isEmpty() || it.araeId.toString() == area)
        }
        val rows = call.store.videos.page(found, call.field("page").toIntOrNull() ?: 1).map { call.store.videos.row(call, it, viewer) }
        return Reply.ok(linkedMapOf("data" to rows, "count" to found.size.toString()), "获取成功")
    }
}
