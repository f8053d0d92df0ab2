// Stand-in server (not the real one): the social state. Private messages with their read state,
// the profile fields beyond User (sex, age, contacts), real-name submissions, and the times the
// server first saw a like, follow or block (the video state keeps those as plain sets). Store
// reaches it as `store.social`; follows stay in Store.follows, likes, comments and blocks in
// store.videos.
package stubserver

/** A private message from [fromId] to [toId]; [read] once [toId] has seen it. */
class Message(val id: Int, val fromId: Int, val toId: Int, val content: String) {
    val time = System.currentTimeMillis()
    var read = false
}

/** The fields of edit_user_info that User does not hold, as the app edits them (free text). */
class ProfileExtras {
    var sex = ""
    var age = ""
    var email = ""
    var officePhone = ""
    var qq = ""
    var wx = ""
    var webUrl = ""
    var addressUrl = ""
}

/** The three ID photos (upload keys) of a real-name verification. */
class RealName(val userId: Int, val idCard: String, val idCardBack: String, val handIdCard: String) {
    val time = System.currentTimeMillis()
}

/** Something another user did to one of mine: a like or comment on my video, or a follow. */
class Interaction(val key: String, val type: String, val fromId: Int, val toId: Int, val sourceId: Int, val content: String, val time: Long)

class SocialState(private val store: Store) {
    val messages = ArrayList<Message>()
    val extras = HashMap<Int, ProfileExtras>()
    val realNames = HashMap<Int, RealName>()
    /** When the server first saw a like, follow or block (keyed by kind and ids). */
    private val firstSeen = HashMap<String, Long>()
    private var nextMessageId = 1

    fun extrasOf(user: User): ProfileExtras = extras.getOrPut(user.id) { ProfileExtras() }

    fun send(from: User, to: User, content: String): Message =
        Message(nextMessageId++, from.id, to.id, content).also { messages.add(it) }

    /** Messages between [a] and [b], oldest first. */
    fun between(a: User, b: User): List<Message> =
        messages.filter { (it.fromId == a.id && it.toId == b.id) || (it.fromId == b.id && it.toId == a.id) }

    /** The users [me] exchanged messages with, the latest conversation first. */
    fun partners(me: User): List<User> = messages.asReversed()
        .mapNotNull { if (it.fromId == me.id) it.toId else if (it.toId == me.id) it.fromId else null }
        .distinct().mapNotNull { store.users[it] }

    fun unread(me: User, from: User) = messages.filter { it.fromId == from.id && it.toId == me.id && !it.read }

    fun seen(key: String): Long = firstSeen.getOrPut(key) { System.currentTimeMillis() }

    /** Likes and comments by others on [me]'s shown videos, and follows of [me], newest first. */
    fun interactions(me: User): List<Interaction> {
        val videos = store.videos
        val list = ArrayList<Interaction>()
        for (v in videos.byUser(me)) {
            for (uid in v.likedBy) if (uid != me.id) {
                val key = "like-${v.id}-$uid"
                list.add(Interaction(key, "1", uid, me.id, v.id, "赞了你的作品", seen(key)))
            }
        }
        val mine = videos.byUser(me).map { it.id }.toSet()
        for (c in videos.comments.values) if (c.videoId in mine && c.authorId != me.id) {
            list.add(Interaction("comment-${c.id}", "2", c.authorId, me.id, c.videoId, "评论了你的作品：${c.content}", c.createTime))
        }
        for ((follower, followed) in store.follows) if (followed == me.id) {
            val key = "follow-$follower-$followed"
            list.add(Interaction(key, "3", follower, me.id, follower, "关注了你", seen(key)))
        }
        return list.sortedByDescending { it.time }
    }
}
