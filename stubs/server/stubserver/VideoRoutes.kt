// Stand-in server (not the real one): the video feed. Feed pages, likes, collections, follows,
// comments and replies with their likes, forwards, reports, blocks, and the points for watching and
// sharing; all from store.videos (Videos.kt) and Store.
package stubserver

object VideoRoutes : RouteArea {
    override fun routes(): Map<String, Handler> = mapOf(
        "uservideo/get_five_video" to ::feed,
        "videoedit/video_fabulous" to ::like,
        "user/user_collec" to ::collect,
        "follow/follow_user" to ::follow,
        "videoedit/get_video_comment" to ::comments,
        "videoedit/get_comment_reply" to ::replies,
        "videoedit/comment_fab" to ::likeComment,
        "videoedit/video_comment" to ::comment,
        "videoedit/comment_reply" to ::reply,
        "user/forward_video" to ::forward,
        "user/get_report_class" to ::reportClasses,
        "user/report_video" to ::report,
        "follow/block" to ::block,
        "score/lookVideo" to { call -> points(call, "look_video") },
        "score/share_wx" to { call -> points(call, "share_wx") },
        "score/share_circle" to { call -> points(call, "share_circle") },
        "score/share_qq" to { call -> points(call, "share_qq") },
        "score/share_qq_circle" to { call -> points(call, "share_qq_circle") },
        "score/share_weibo" to { call -> points(call, "share_weibo") }
    )

    /** Rows per page of the feed and of the comments; replies come 20 at a time. */
    private const val PAGE = 10
    private const val REPLY_PAGE = 20

    /**
     * video_type "1" life or "2" product (on sale only), industry_id (optional), order_type "1" 综合
     * and "4" 新品 newest first, "2" 销量 most sold first, "3" 价格 cheapest first; page from 1. A
     * logged-in viewer sees their own like/collect/follow states and not the authors they blocked.
     */
    private fun feed(call: Call): Reply {
        val store = call.store
        val type = call.field("video_type")
        if (type != "1" && type != "2") return Reply.fail("视频类型错误")
        val viewer = call.user
        val industry = call.field("industry_id")
        var list = store.videos.visible(viewer).filter {
            it.videoType == type && (industry.isEmpty() || it.industryId == industry) && (type == "1" || it.goods?.status == "1")
        }
        list = when (call.field("order_type")) {
            "2" -> list.sortedByDescending { it.goods?.sales ?: 0 }
            "3" -> list.sortedBy { it.goods?.nowPrice?.toBigDecimalOrNull() }
            else -> list
        }
        val page = call.field("page").toIntOrNull() ?: 1
        return Reply.ok(store.videos.page(list, page, PAGE).map { store.videos.row(call, it, viewer) }, "获取成功")
    }

    private fun video(call: Call): Video? = call.store.videos.find(call.field("video_id"))

    /** video_id: likes the video, or takes the like back. */
    private fun like(call: Call): Reply = call.withUser { me ->
        val v = video(call) ?: return@withUser Reply.fail("视频不存在")
        if (v.likedBy.remove(me.id)) Reply.ok(msg = "已取消点赞") else Reply.ok(msg = "点赞成功").also { v.likedBy.add(me.id) }
    }

    /** video_id: collects the video, or takes it out of the collection. */
    private fun collect(call: Call): Reply = call.withUser { me ->
        val v = video(call) ?: return@withUser Reply.fail("视频不存在")
        if (v.collectedBy.remove(me.id)) Reply.ok(msg = "已取消收藏") else Reply.ok(msg = "收藏成功").also { v.collectedBy.add(me.id) }
    }

    /** fllow_user_id: follows that user, or unfollows when already following. */
    private fun follow(call: Call): Reply = call.withUser { me ->
        val store = call.store
        val other = call.field("fllow_user_id").toIntOrNull()?.let { store.users[it] } ?: return@withUser Reply.fail("用户不存在")
        if (other.id == me.id) return@withUser Reply.fail("不能关注自己")
        if (store.follows.remove(me.id to other.id)) Reply.ok(msg = "已取消关注")
        else Reply.ok(msg = "关注成功").also { store.follows.add(me.id to other.id) }
    }

    /** video_id, page: the video's comments, newest first, and their count. */
    private fun comments(call: Call): Reply {
        val state = call.store.videos
        val v = video(call) ?: return Reply.fail("视频不存在")
        val list = state.comments.values.filter { it.videoId == v.id && it.commentId == 0 }.reversed()
        val rows = state.page(list, call.field("page").toIntOrNull() ?: 1, PAGE).map { commentRow(call, it) }
        return Reply.ok(linkedMapOf("data" to rows, "count" to state.commentCount(v).toString()), "获取成功")
    }

    /** comment_id, page: the replies under that comment, oldest first. */
    private fun replies(call: Call): Reply {
        val state = call.store.videos
        val c = topComment(call) ?: return Reply.fail("评论不存在")
        val list = state.comments.values.filter { it.commentId == c.id }
        return Reply.ok(state.page(list, call.field("page").toIntOrNull() ?: 1, REPLY_PAGE).map { commentRow(call, it) }, "获取成功")
    }

    private fun topComment(call: Call): Comment? =
        call.field("comment_id").toIntOrNull()?.let { call.store.videos.comments[it] }?.takeIf { it.commentId == 0 }

    /** comment_id (a comment or a reply): likes it, or takes the like back. */
    private fun likeComment(call: Call): Reply = call.withUser { me ->
        val c = call.field("comment_id").toIntOrNull()?.let { call.store.videos.comments[it] } ?: return@withUser Reply.fail("评论不存在")
        if (c.likedBy.remove(me.id)) Reply.ok(msg = "已取消点赞") else Reply.ok(msg = "点赞成功").also { c.likedBy.add(me.id) }
    }

    /** com_cont, video_id: a new comment; answers CommentOkEntity.Data. */
    private fun comment(call: Call): Reply = call.withUser { me ->
        val content = call.field("com_cont")
        if (content.isEmpty()) return@withUser Reply.fail("内容不能为空")
        val v = video(call) ?: return@withUser Reply.fail("视频不存在")
        val c = call.store.videos.addComment(v, me, content)
        Reply.ok(
            linkedMapOf(
                "coment_id" to c.id.toString(),
                "comment_time" to call.store.videos.time(c.createTime),
                "user_name" to me.userName,
                "user_headerimg" to call.store.videos.fileUrl(call, me.headerImg),
                "content" to c.content
            ), "评论成功"
        )
    }

    /**
     * reply_type "1" (to comment comment_id) or "2" (to reply pid under comment comment_id),
     * cover_reply_id (the user answered; the answered item's author is taken), content.
     */
    private fun reply(call: Call): Reply = call.withUser { me ->
        val state = call.store.videos
        val content = call.field("content")
        if (content.isEmpty()) return@withUser Reply.fail("内容不能为空")
        val c = topComment(call) ?: return@withUser Reply.fail("评论不存在")
        val type = call.field("reply_type")
        val answered = when (type) {
            "1" -> c
            "2" -> call.field("pid").toIntOrNull()?.let { state.comments[it] }?.takeIf { it.commentId == c.id }
                ?: return@withUser Reply.fail("回复不存在")
            else -> return@withUser Reply.fail("回复类型错误")
        }
        val v = state.videos.getValue(c.videoId)
        state.addComment(v, me, content, c.id, if (type == "2") answered.id else 0).apply {
            replyType = type
            toUserId = answered.authorId
        }
        Reply.ok(msg = "回复成功")
    }

    /** CommentEntity.Data / CommentHuiFuEntity.Data: a comment, or a reply (re_ = who replied, cover_ = who was answered). */
    private fun commentRow(call: Call, c: Comment): Map<String, Any?> {
        val store = call.store
        val state = store.videos
        val author = store.users[c.authorId]
        val name = author?.userName.orEmpty()
        val head = state.fileUrl(call, author?.headerImg.orEmpty())
        val isReply = c.commentId != 0
        return linkedMapOf(
            "comment_replay" to emptyList<Any>(),
            "comment_replay_num" to state.comments.values.count { it.commentId == c.id },
            "content" to c.content,
            "create_time" to state.time(c.createTime),
            "fabulous_count" to c.likedBy.size.toString(),
            "id" to c.id.toString(),
            "pid" to if (c.pid == 0) "" else c.pid.toString(),
            "is_fab" to if (call.user?.id in c.likedBy) "1" else "2",
            "reply_type" to c.replyType,
            "comment_id" to if (isReply) c.commentId.toString() else "",
            "cover_reply_id" to if (isReply) c.toUserId.toString() else "",
            "member_user_id" to c.authorId.toString(),
            "re_user_headerimg" to if (isReply) head else "",
            "cover_replay_userName" to if (isReply) store.users[c.toUserId]?.userName.orEmpty() else "",
            "source_id" to c.videoId.toString(),
            "user_headerimg" to head,
            "re_user_name" to if (isReply) name else "",
            "user_name" to name,
            // The entities' `page = 1` default is no default to Gson; the popup asks for replies by it.
            "page" to 1
        )
    }

    /** video_id: a copy of the video among the caller's videos, pointing back at its source. */
    private fun forward(call: Call): Reply = call.withUser { me ->
        val state = call.store.videos
        val v = video(call) ?: return@withUser Reply.fail("视频不存在")
        val source = state.videos[v.sourceId] ?: v
        if (source.authorId == me.id) return@withUser Reply.fail("不能转发自己的视频")
        if (state.videos.values.any { it.authorId == me.id && it.sourceId == source.id && it.status == "1" }) {
            return@withUser Reply.fail("您已转发过该视频")
        }
        state.add(me, source.videoType, source.title, source.cover, source.url).apply {
            tagsId = source.tagsId
            industryId = source.industryId
            araeId = source.araeId
            cityName = source.cityName
            goods = source.goods
            sourceId = source.id
            originalUserId = source.authorId
        }
        source.forwardCount++
        Reply.ok(msg = "转发成功")
    }

    /** ReportEntity.Data rows from data.json "report_classes". */
    private fun reportClasses(call: Call): Reply = Reply.ok(
        call.store.data.getAsJsonArray("report_classes").map {
            val o = it.asJsonObject
            linkedMapOf("id" to o["id"].asString, "checked" to false, "report_class" to o["report_class"].asString)
        }, "获取成功"
    )

    /** report_type "1" (source_id a video) or "2" (source_id a user), report_classid. */
    private fun report(call: Call): Reply = call.withUser { me ->
        val store = call.store
        val type = call.field("report_type")
        val source = call.field("source_id")
        when (type) {
            "1" -> if (store.videos.find(source) == null) return@withUser Reply.fail("视频不存在")
            "2" -> if (source.toIntOrNull()?.let { store.users[it] } == null) return@withUser Reply.fail("用户不存在")
            else -> return@withUser Reply.fail("举报类型错误")
        }
        val reason = call.field("report_classid")
        if (store.data.getAsJsonArray("report_classes").none { it.asJsonObject["id"].asString == reason }) {
            return@withUser Reply.fail("请选择举报理由")
        }
        val entry = Report(me.id, type, source, reason)
        if (entry in store.videos.reports) return@withUser Reply.fail("您已举报过，请等待处理")
        store.videos.reports.add(entry)
        Reply.ok(msg = "举报成功，我们会尽快处理")
    }

    /** block_userId: that author's videos leave the caller's lists; the caller stops following them. */
    private fun block(call: Call): Reply = call.withUser { me ->
        val store = call.store
        val other = call.field("block_userId").toIntOrNull()?.let { store.users[it] } ?: return@withUser Reply.fail("用户不存在")
        if (other.id == me.id) return@withUser Reply.fail("不能拉黑自己")
        if (!store.videos.blocks.add(me.id to other.id)) return@withUser Reply.fail("已拉黑该用户")
        store.follows.remove(me.id to other.id)
        Reply.ok(msg = "拉黑成功")
    }

    /** The points of data.json "score_rules" daily [task], up to its times a day; the points centre counts them. */
    private fun points(call: Call, task: String): Reply = call.withUser { me ->
        val score = call.store.wallet.earnDaily(me, task)
        Reply.ok(msg = if (score == 0L) "今日该任务积分已领完" else "获得${score}积分")
    }
}
