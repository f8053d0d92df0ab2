// Stand-in server (not the real one): the social area. Videos of followed users and friends
// (mutual follows), fans, user search, a user's videos, interactions on my videos, private
// messages with their read state, profile fields, real-name verification and the blacklist; from
// Store.follows, store.videos and store.social (Social.kt).
package stubserver

import java.nio.file.Files

object SocialRoutes : RouteArea {
    override fun routes(): Map<String, Handler> = mapOf(
        "follow/my_follow" to { call -> followVideos(call, friendsOnly = false) },
        "follow/my_friends" to { call -> followVideos(call, friendsOnly = true) },
        "user/my_fans" to ::fans,
        "follow/search_user" to ::searchUser,
        "userinfo/user_video" to ::userVideo,
        "user/get_interaction_msg" to ::interactions,
        "user/chat_list" to ::chatList,
        "user/get_chat_history" to ::chatHistory,
        "user/send_to_msg" to ::send,
        "user/get_no_read_msg" to ::noRead,
        "user/edit_user_info" to ::editInfo,
        "user/edit_user_save" to ::editSave,
        "authentication/real_name" to ::realName,
        "user/my_block" to ::blocks
    )

    private const val PAGE = 10

    private fun page(call: Call) = call.field("page").toIntOrNull() ?: 1
    private fun head(call: Call, u: User?) = call.store.videos.fileUrl(call, u?.headerImg.orEmpty())
    private fun userOf(call: Call, field: String): User? = call.field(field).toIntOrNull()?.let { call.store.users[it] }
    private fun friends(store: Store, a: User, b: User) = store.isFollowing(a, b) && store.isFollowing(b, a)

    /** page: shown videos of the users I follow (or only of friends), newest first; GuanZhuFrendsEntity.Data. */
    private fun followVideos(call: Call, friendsOnly: Boolean): Reply = call.withUser { me ->
        val store = call.store
        val list = store.videos.visible(me).filter { v ->
            val author = store.users[v.authorId]
            author != null && store.isFollowing(me, author) && (!friendsOnly || store.isFollowing(author, me))
        }
        val rows = store.videos.page(list, page(call), PAGE).map { v ->
            LinkedHashMap(store.videos.row(call, v, me)).apply {
                put("mbu_id", v.authorId.toString())
                put("fabulous", if (me.id in v.likedBy) "1" else "2")
            }
        }
        Reply.ok(linkedMapOf("count" to list.size.toString(), "data" to rows), "获取成功")
    }

    /** page: who follows me, latest first; type "2" when I follow them back, else "1" (FollowFenShiFragment). */
    private fun fans(call: Call): Reply = call.withUser { me ->
        val store = call.store
        val fans = store.follows.filter { it.second == me.id }.reversed().mapNotNull { store.users[it.first] }
        Reply.ok(store.videos.page(fans, page(call), PAGE).map { fan ->
            linkedMapOf(
                "create_time" to store.videos.time(store.social.seen("follow-${fan.id}-${me.id}")),
                "follow_userid" to me.id.toString(),
                "id" to fan.id.toString(),
                "member_userid" to fan.id.toString(),
                "type" to if (store.isFollowing(me, fan)) "2" else "1",
                "user_headerimg" to head(call, fan),
                "user_name" to fan.userName
            )
        }, "获取成功")
    }

    /** search_name (part of a name, or a whole mt_number; empty = everyone), page: other users. */
    private fun searchUser(call: Call): Reply = call.withUser { me ->
        val store = call.store
        val name = call.field("search_name")
        val found = store.users.values.filter { it.id != me.id && (it.userName.contains(name, true) || it.mtNumber == name) }
        Reply.ok(store.videos.page(found, page(call), PAGE).map { u ->
            linkedMapOf(
                "id" to u.id.toString(),
                "follow" to if (store.isFollowing(me, u)) "1" else "2",
                "user_headerimg" to head(call, u),
                "user_name" to u.userName
            )
        }, "获取成功")
    }

    /** member_user_id ("" = me), video_type "1" works, "2" liked, "3" collected, page. */
    private fun userVideo(call: Call): Reply = call.withUser { me ->
        val store = call.store
        val user = if (call.field("member_user_id").isEmpty()) me else userOf(call, "member_user_id") ?: return@withUser Reply.fail("用户不存在")
        val list = when (call.field("video_type")) {
            "1" -> store.videos.byUser(user)
            "2" -> store.videos.likedBy(user)
            "3" -> store.videos.collectedBy(user)
            else -> return@withUser Reply.fail("视频类型错误")
        }
        val rows = store.videos.page(list, page(call), PAGE).map { store.videos.row(call, it, me) }
        Reply.ok(linkedMapOf("video_info" to rows, "count" to list.size.toString()), "获取成功")
    }

    /** page: likes and comments on my videos and follows of me, newest first. */
    private fun interactions(call: Call): Reply = call.withUser { me ->
        val store = call.store
        val list = store.social.interactions(me)
        val rows = store.videos.page(list, page(call), PAGE).map { i ->
            val from = store.users[i.fromId]
            val time = store.videos.time(i.time)
            linkedMapOf(
                "content" to i.content, "create_time" to time, "from_user_id" to i.fromId.toString(), "id" to i.key,
                "source_id" to i.sourceId.toString(), "to_user_id" to i.toId.toString(), "type" to i.type,
                "update_time" to time, "user_headerimg" to head(call, from), "user_name" to from?.userName.orEmpty()
            )
        }
        Reply.ok(linkedMapOf("data" to rows, "count" to list.size.toString()), "获取成功")
    }

    /** page: one row per user I exchanged messages with: the last message and how many of theirs I haven't read. */
    private fun chatList(call: Call): Reply = call.withUser { me ->
        val social = call.store.social
        val partners = social.partners(me)
        val rows = call.store.videos.page(partners, page(call), PAGE).map { other ->
            val last = social.between(me, other).last()
            linkedMapOf(
                "id" to other.id.toString(),
                "msg_count" to social.unread(me, other).size,
                "msg_time" to call.store.videos.time(last.time),
                "user_headerimg" to head(call, other),
                "user_name" to other.userName,
                "msg_content" to last.content
            )
        }
        Reply.ok(linkedMapOf("data" to rows, "count" to partners.size.toString()), "获取成功")
    }

    private fun messageRow(call: Call, m: Message): Map<String, Any?> {
        val sender = call.store.users[m.fromId]
        return linkedMapOf(
            "content" to m.content, "user_headerimg" to head(call, sender),
            "user_id" to m.fromId.toString(), "user_name" to sender?.userName.orEmpty()
        )
    }

    /** to_user_id, page (1 = newest), page_size: the conversation, each page oldest first; what they sent me is now read. */
    private fun chatHistory(call: Call): Reply = call.withUser { me ->
        val other = userOf(call, "to_user_id") ?: return@withUser Reply.fail("用户不存在")
        val size = call.field("page_size").toIntOrNull()?.takeIf { it > 0 } ?: 20
        val all = call.store.social.between(me, other)
        val rows = call.store.videos.page(all.asReversed(), page(call), size).reversed()
        call.store.social.unread(me, other).forEach { it.read = true }
        Reply.ok(linkedMapOf("data" to rows.map { messageRow(call, it) }, "count" to all.size.toString()), "获取成功")
    }

    /** to_user_id, content: sends a message; answers it as SendMsgEntity.Data. */
    private fun send(call: Call): Reply = call.withUser { me ->
        val store = call.store
        val content = call.field("content")
        val other = userOf(call, "to_user_id") ?: return@withUser Reply.fail("用户不存在")
        when {
            content.isEmpty() -> return@withUser Reply.fail("内容不能为空")
            other.id == me.id -> return@withUser Reply.fail("不能给自己发消息")
            store.videos.isBlocked(other, me.id) -> return@withUser Reply.fail("对方已将你拉黑，无法发送")
        }
        val m = store.social.send(me, other, content)
        Reply.ok(
            linkedMapOf("user_header_img" to head(call, me), "user_id" to me.id.toString(), "msg" to m.content, "msg_id" to m.id.toString()),
            "发送成功"
        )
    }

    /** from_user_id: what that user sent me that I haven't read, oldest first; now read. */
    private fun noRead(call: Call): Reply = call.withUser { me ->
        val other = userOf(call, "from_user_id") ?: return@withUser Reply.fail("用户不存在")
        val unread = call.store.social.unread(me, other)
        unread.forEach { it.read = true }
        Reply.ok(unread.map { messageRow(call, it) }, "获取成功")
    }

    /** type "1" (my own profile) or "2" (user_id's): EiditeUserEntity.Data. */
    private fun editInfo(call: Call): Reply = call.withUser { me ->
        val user = when (call.field("type")) {
            "1" -> me
            "2" -> userOf(call, "user_id") ?: return@withUser Reply.fail("用户不存在")
            else -> return@withUser Reply.fail("类型错误")
        }
        val x = call.store.social.extrasOf(user)
        Reply.ok(
            linkedMapOf(
                "email" to x.email, "id" to user.id.toString(), "type" to call.field("type"), "user_age" to x.age,
                "user_headerimg" to head(call, user), "user_name" to user.userName, "user_sex" to x.sex,
                "user_sign" to user.userSign, "office_phone" to x.officePhone, "qq_num" to x.qq, "wx_num" to x.wx,
                "web_url" to x.webUrl, "address_url" to x.addressUrl, "phone" to user.phone
            ), "获取成功"
        )
    }

    private val editable = listOf("user_name", "user_sign", "user_sex", "user_age", "email", "office_phone", "qq_num", "wx_num", "web_url", "address_url")

    /** One or more of the editable fields: saves them on my profile. */
    private fun editSave(call: Call): Reply = call.withUser { me ->
        val given = editable.filter { it in call.fields }
        if (given.isEmpty()) return@withUser Reply.fail("没有要修改的内容")
        val name = call.fields["user_name"]?.trim()
        if (name != null && name.isEmpty()) return@withUser Reply.fail("用户名不能为空")
        val age = call.fields["user_age"]?.trim()
        if (!age.isNullOrEmpty() && age.toIntOrNull()?.takeIf { it in 0..150 } == null) return@withUser Reply.fail("请输入正确的年龄")
        val x = call.store.social.extrasOf(me)
        for (f in given) {
            val v = call.field(f)
            when (f) {
                "user_name" -> me.userName = v
                "user_sign" -> me.userSign = v
                "user_sex" -> x.sex = v
                "user_age" -> x.age = v
                "email" -> x.email = v
                "office_phone" -> x.officePhone = v
                "qq_num" -> x.qq = v
                "wx_num" -> x.wx = v
                "web_url" -> x.webUrl = v
                "address_url" -> x.addressUrl = v
            }
        }
        Reply.ok(msg = "保存成功")
    }

    /** id_card, id_card_back, hand_id_card: keys of photos uploaded here; verifies me (is_real "1"). */
    private fun realName(call: Call): Reply = call.withUser { me ->
        val keys = listOf("id_card", "id_card_back", "hand_id_card").map(call::field)
        when {
            me.isReal == "1" -> return@withUser Reply.fail("你已实名认证")
            keys.any { it.isEmpty() } -> return@withUser Reply.fail("请上传照片")
            keys.any { !Files.isRegularFile(call.server.filesDir.resolve(it).normalize()) } -> return@withUser Reply.fail("照片未上传成功，请重新上传")
        }
        call.store.social.realNames[me.id] = RealName(me.id, keys[0], keys[1], keys[2])
        me.isReal = "1"
        call.store.wallet.earnFor(me, "real_name")
        Reply.ok(msg = "实名认证成功")
    }

    /** The users I blocked, latest first; HeiEntity.Data. */
    private fun blocks(call: Call): Reply = call.withUser { me ->
        val store = call.store
        Reply.ok(store.videos.blocks.filter { it.first == me.id }.reversed().mapNotNull { (_, id) ->
            val u = store.users[id] ?: return@mapNotNull null
            linkedMapOf(
                "user_name" to u.userName, "user_headerimg" to head(call, u),
                "cover_member_userid" to u.id.toString(), "create_time" to store.videos.time(store.social.seen("block-${me.id}-$id"))
            )
        }, "获取成功")
    }
}
