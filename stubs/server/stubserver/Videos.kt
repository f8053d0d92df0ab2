// Stand-in server (not the real one): videos with their authors and, for a product video, its goods;
// likes, collections, comments and replies, blocks. Store reaches it as `store.videos`. The sample
// authors and videos of data.json "videos" are added at start; all else comes from what users do.
package stubserver

import com.google.gson.JsonObject
import java.text.SimpleDateFormat
import java.util.Date

/** One spec of a product (GoodInfo): name, price (a 2-decimal string), stock. */
class Spec(val id: Int, val goodsId: Int, var descript: String, var price: String, var stock: Int) {
    val createTime = System.currentTimeMillis()
    var updateTime = createTime
}

/** The goods of a product video (video_type "2"). Prices are 2-decimal strings as the app sends them. */
class Goods(val id: Int, val videoId: Int, var title: String, var oldPrice: String, var nowPrice: String) {
    /** Image keys or URLs (a key is served under /files/). */
    val imgs = ArrayList<String>()
    var descript = ""
    var unitId = ""
    var sales = 0
    /** "1" on sale, "2" taken off the shelf. */
    var status = "1"
    val specs = ArrayList<Spec>()
    val createTime = System.currentTimeMillis()
    var updateTime = createTime
}

/** A video. cover and url are keys (served under /files/) or full URLs. */
class Video(val id: Int, val authorId: Int, val videoType: String, var title: String, var cover: String, var url: String) {
    var tagsId = ""
    var industryId = ""
    var araeId = 0
    var cityName = ""
    var lng = ""
    var lat = ""
    /** "1" shown; anything else is left out of every list. */
    var status = "1"
    var goods: Goods? = null
    val likedBy = LinkedHashSet<Int>()
    val collectedBy = LinkedHashSet<Int>()
    var playCount = 0
    var fullPlay = 0
    var forwardCount = 0
    /** For a forwarded copy: the video it came from and that video's author; 0 otherwise. */
    var sourceId = 0
    var originalUserId = 0
    val createTime = System.currentTimeMillis()
    var updateTime = createTime
}

/** A comment on a video (commentId 0) or a reply under comment [commentId] to comment or reply [pid]. */
class Comment(val id: Int, val videoId: Int, val authorId: Int, val content: String, val commentId: Int, val pid: Int) {
    /** "" for a comment; "1" a reply to the comment, "2" a reply to a reply. */
    var replyType = ""
    /** The user whose comment or reply this answers (0 for a comment). */
    var toUserId = 0
    val likedBy = LinkedHashSet<Int>()
    val createTime = System.currentTimeMillis()
}

/** A report of a video (type "1") or a user (type "2") for reason [reasonId] (data.json "report_classes"). */
data class Report(val userId: Int, val type: String, val sourceId: String, val reasonId: String)

class VideoState(private val store: Store) {
    val videos = LinkedHashMap<Int, Video>()
    val comments = LinkedHashMap<Int, Comment>()
    /** (blocker id, blocked author id) */
    val blocks = LinkedHashSet<Pair<Int, Int>>()
    val reports = ArrayList<Report>()
    private var nextVideoId = 1
    private var nextGoodsId = 1
    private var nextSpecId = 1
    private var nextCommentId = 1

    init {
        store.data.getAsJsonObject("videos")?.let(::seed)
    }

    fun add(author: User, videoType: String, title: String, cover: String, url: String): Video =
        Video(nextVideoId++, author.id, videoType, title, cover, url).also { videos[it.id] = it }

    /** Makes [video] a product video's goods holder; add specs with [addSpec]. */
    fun addGoods(video: Video, title: String, oldPrice: String, nowPrice: String): Goods =
        Goods(nextGoodsId++, video.id, title, oldPrice, nowPrice).also { video.goods = it }

    fun addSpec(goods: Goods, descript: String, price: String, stock: Int): Spec =
        Spec(nextSpecId++, goods.id, descript, price, stock).also { goods.specs.add(it) }

    fun addComment(video: Video, author: User, content: String, commentId: Int = 0, pid: Int = 0): Comment =
        Comment(nextCommentId++, video.id, author.id, content, commentId, pid).also { comments[it.id] = it }

    fun find(id: String): Video? = id.toIntOrNull()?.let { videos[it] }?.takeIf { it.status == "1" }
    fun findGoods(id: String): Goods? = id.toIntOrNull()?.let { g -> videos.values.firstOrNull { it.goods?.id == g }?.goods }
    fun findSpec(id: String): Spec? = id.toIntOrNull()?.let { s -> allGoods().flatMap { it.specs }.firstOrNull { it.id == s } }
    fun videoOf(goods: Goods): Video = videos.getValue(goods.videoId)
    /** Each goods once (a forwarded copy shares its source's goods). */
    fun allGoods(): List<Goods> = videos.values.mapNotNull { it.goods }.distinct()

    /** Shown videos, newest first, without those whose author [viewer] blocked. */
    fun visible(viewer: User?): List<Video> =
        videos.values.filter { it.status == "1" && (viewer == null || !isBlocked(viewer, it.authorId)) }.sortedByDescending { it.id }

    fun byUser(user: User): List<Video> = visible(null).filter { it.authorId == user.id }
    fun likedBy(user: User): List<Video> = visible(user).filter { user.id in it.likedBy }
    fun collectedBy(user: User): List<Video> = visible(user).filter { user.id in it.collectedBy }
    fun isBlocked(viewer: User, authorId: Int) = (viewer.id to authorId) in blocks
    /** The video's comments, replies not counted (the comment list's count and the row's). */
    fun commentCount(video: Video) = comments.values.count { it.videoId == video.id && it.commentId == 0 }

    /** Page [page] (from 1) of [size] rows. */
    fun <T> page(list: List<T>, page: Int, size: Int = 10): List<T> =
        if (page < 1) emptyList() else list.drop((page - 1) * size).take(size)

    /** A key is served under /files/; a full URL is kept. */
    fun fileUrl(call: Call, key: String) = if (key.isEmpty() || "://" in key) key else call.fileUrl(key)

    /** A row as HomeVideoListEntity.Data decodes it (also the rows of user_video and search_video). */
    fun row(call: Call, v: Video, viewer: User?): Map<String, Any?> {
        val author = store.users[v.authorId]
        fun flag(on: Boolean) = if (on) "1" else "2"
        return linkedMapOf(
            "arae_id" to v.araeId,
            "city_name" to v.cityName,
            "collect_count" to v.collectedBy.size.toString(),
            "comment_count" to commentCount(v).toString(),
            "cover_img" to fileUrl(call, v.cover),
            "create_time" to time(v.createTime),
            "fabulous_count" to v.likedBy.size.toString(),
            "form_souceid" to v.sourceId.toString(),
            "forward" to v.forwardCount.toString(),
            "full_play" to v.fullPlay.toString(),
            "good" to v.goods?.let { goodsShape(call, it) },
            "id" to v.id.toString(),
            "industry_id" to v.industryId,
            "ip" to "",
            "is_auth" to (author?.isauthentication ?: "1"),
            "is_collection" to flag(viewer != null && viewer.id in v.collectedBy),
            "is_fabulous" to flag(viewer != null && viewer.id in v.likedBy),
            "is_follow" to flag(viewer != null && author != null && store.isFollowing(viewer, author)),
            "lat" to v.lat,
            "lng" to v.lng,
            "member_userId" to v.authorId.toString(),
            "member_userid" to v.authorId.toString(),
            "original_userid" to v.originalUserId.toString(),
            "play_count" to v.playCount.toString(),
            "qn_status" to "1",
            "status" to v.status,
            "tags_id" to v.tagsId,
            "title" to v.title,
            "update_time" to time(v.updateTime),
            "url" to fileUrl(call, v.url),
            "user_headerimg" to fileUrl(call, author?.headerImg.orEmpty()),
            "user_name" to author?.userName.orEmpty(),
            "video_size" to "",
            "video_type" to v.videoType
        )
    }

    /** HomeVideoListEntity.Good / GoodsDetailEntity.Good; imgs is the HTML the details page shows. */
    fun goodsShape(call: Call, g: Goods): Map<String, Any?> = linkedMapOf(
        "create_time" to time(g.createTime),
        "descript" to g.descript,
        "good_info" to g.specs.map { specShape(it) },
        "id" to g.id.toString(),
        "imgs" to g.imgs.joinToString("") { "<p><img src=\"${fileUrl(call, it)}\"/></p>" },
        "now_price" to g.nowPrice,
        "old_price" to g.oldPrice,
        "sales" to g.sales.toString(),
        "status" to g.status,
        "title" to g.title,
        "unit_id" to g.unitId,
        "update_time" to time(g.updateTime),
        "video_id" to g.videoId.toString()
    )

    /** GoodInfo. */
    fun specShape(s: Spec): Map<String, Any?> = linkedMapOf(
        "create_time" to time(s.createTime),
        "descript" to s.descript,
        "goods_id" to s.goodsId.toString(),
        "id" to s.id.toString(),
        "price" to s.price,
        "ischeck" to false,
        "stock" to s.stock.toString(),
        "update_time" to time(s.updateTime)
    )

    fun time(millis: Long): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(millis))

    /** data.json "videos": {authors: [{phone, name, password, header, sign}], list: [{author (index), ...}]}. */
    private fun seed(json: JsonObject) {
        val authors = json.getAsJsonArray("authors").map { it.asJsonObject }.map { a ->
            store.addUser(a["phone"].asString, a["name"].asString, a["password"].asString, null).also {
                it.headerImg = a["header"].asString
                it.userSign = a["sign"]?.asString.orEmpty()
            }
        }
        for (e in json.getAsJsonArray("list")) {
            val o = e.asJsonObject
            fun s(name: String) = o[name]?.asString.orEmpty()
            val v = add(authors[o["author"].asInt], s("video_type"), s("title"), s("cover"), s("url"))
            v.tagsId = s("tags_id")
            v.industryId = s("industry_id")
            v.araeId = o["arae_id"]?.asInt ?: 0
            v.cityName = s("city_name")
            val g = o.getAsJsonObject("goods") ?: continue
            fun gs(name: String) = g[name]?.asString.orEmpty()
            val goods = addGoods(v, gs("title"), gs("old_price"), gs("now_price"))
            goods.descript = gs("descript")
            goods.unitId = gs("unit_id")
            g.getAsJsonArray("imgs")?.forEach { goods.imgs.add(it.asString) }
            for (spec in g.getAsJsonArray("specs")) {
                val so = spec.asJsonObject
                addSpec(goods, so["descript"].asString, so["price"].asString, so["stock"].asInt)
            }
        }
    }
}
