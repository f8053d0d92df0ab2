/*
 * Drives the Messages tab and ChatActivity under Robolectric against server state seeded in locked
 * blocks. Users come from Accounts, and the logged-in account is switched with Accounts.logIn
 * before a screen is opened or read as that user. Screens are reached through the tab, page, row
 * and tap helpers. Chat tests pair newChat with say to type and send, and with lines to read the
 * conversation back. Lists fill after asynchronous loads, so checks wait through Host.idle or poll
 * with idleUntil.
 */
package com.quaranix.giggling.page.message

import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.quaranix.giggling.R
import com.quaranix.giggling.entity.ChatListEntity
import com.quaranix.giggling.entity.HistoryChatListEntity
import com.quaranix.giggling.entity.InteractionListEntity
import com.quaranix.giggling.page.MainActivity
import com.quaranix.giggling.page.follow.FollowVideoFragment
import com.quaranix.giggling.page.my.MyVideoListFragment
import com.quaranix.giggling.page.my.OtherMyActivity
import com.quaranix.giggling.support.Accounts
import com.quaranix.giggling.support.Host
import com.quaranix.giggling.support.Host.idleUntil
import com.quaranix.giggling.support.SocialScreens.awaitToast
import com.quaranix.giggling.support.SocialScreens.locked
import com.quaranix.giggling.support.SocialScreens.page
import com.quaranix.giggling.support.SocialScreens.row
import com.quaranix.giggling.support.SocialScreens.rows
import com.quaranix.giggling.support.SocialScreens.tab
import com.quaranix.giggling.support.SocialScreens.tap
import com.quaranix.giggling.support.SocialScreens.text
import com.quaranix.giggling.support.SocialScreens.video
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.User
import java.time.Duration

/** The Messages tab (interactions, chats with their unread badge) and chatting with a user. */
@RunWith(RobolectricTestRunner::class)
class MessageTest {

    /** ChatActivity with [other] as OtherMyActivity's chat button opens it. */
    private fun chatWith(other: User): ChatActivity {
        // Extras carry the other user's id as a string and an empty avatar; setup() runs the
        // activity through its start lifecycle so its views are ready when this returns.
        val intent = Intent(RuntimeEnvironment.getApplication(), ChatActivity::class.java)
            .putExtra("from_user_id", other.id.toString()).putExtra("user_img", "")
        return Robolectric.buildActivity(ChatActivity::class.java, intent).setup().get()
    }

    /** A new user 甲, logged in, in a chat with a new user 乙. */
    private fun newChat(): Triple<User, User, ChatActivity> {
        val a = Accounts.user("甲")
        val b = Accounts.user("乙")
        // The login happens before the chat is built, so the chat opens as 甲.
        Accounts.logIn(a)
        return Triple(a, b, chatWith(b))
    }

    private fun say(chat: ChatActivity, text: String) {
        // The field is filled before the tap, so send acts on this exact text; a blank text
        // reaches the screen's own empty check, which the last test relies on.
        chat.findViewById<EditText>(R.id.chat_edit).setText(text)
        tap(chat.findViewById(R.id.chat_send))
    }

    /**
     * rows is asked for exactly count entries of the chat list, and only their contents are kept,
     * in list order.
     */
    private fun lines(chat: ChatActivity, count: Int) = rows<HistoryChatListEntity.Data>(chat.findViewById(R.id.chat_rv), count).map { it.content }

    @Test
    fun interactionsListLikesCommentsAndFollowsOnMyVideosAndOpenTheProfile() {
        val me = Accounts.user("作者")
        val liker = Accounts.user("点赞者")
        val commenter = Accounts.user("评论者")
        val fan = Accounts.user("关注者")
        val mine = video(me, "我的作品")
        // One like, one comment and one follow aimed at me are written straight into server state
        // under its lock, before me logs in, so the first load sees them.
        locked {
            mine.likedBy.add(liker.id)
            videos.addComment(mine, commenter, "拍得好")
            follows.add(fan.id to me.id)
        }
        Accounts.logIn(me)
        val (main, messages) = tab(R.id.message)

        // Page 0 of the Messages tab is the interactions list; one row is expected per seeded
        // action, compared as a set because their order is not asserted.
        val list = page(messages, 0).requireView().findViewById<RecyclerView>(R.id.recycler)
        val shown = rows<InteractionListEntity.Data1>(list, 3)
        assertEquals(
            setOf("点赞者 赞了你的作品", "评论者 评论了你的作品：拍得好", "关注者 关注了你"),
            shown.map { "${it.user_name} ${it.content}" }.toSet()
        )
        // The follower's row is found by user id rather than position, since the set check leaves
        // the order open; tapping it must open OtherMyActivity on that user.
        val position = shown.indexOfFirst { it.from_user_id == fan.id.toString() }
        assertEquals("关注了你", text(row(list, position), R.id.tv_hint))
        tap(row(list, position))
        assertEquals(fan.id.toString(), (Host.next(main) as OtherMyActivity).member_user_id)
    }

    @Test
    fun whatOneUserSendsTheOtherReadsWithAnUnreadBadgeAndAReplyComesBack() {
        val (a, b, chatA) = newChat()
        say(chatA, "你好")
        assertEquals(listOf("你好"), lines(chatA, 1))

        // As 乙, page 1 is the chats list: the single conversation is keyed by 甲's id, its badge is
        // visible with 1 unread, and the hint is the last message.
        Accounts.logIn(b)
        val (_, messages) = tab(R.id.message)
        val chats = page(messages, 1).requireView().findViewById<RecyclerView>(R.id.recycler)
        assertEquals(listOf(a.id.toString()), rows<ChatListEntity.Data1>(chats, 1).map { it.id })
        val badge = row(chats, 0).findViewById<View>(R.id.msg_num)
        assertEquals(View.VISIBLE, badge.visibility)
        assertEquals("1", text(row(chats, 0), R.id.msg_num))
        assertEquals("你好", text(row(chats, 0), R.id.tv_hint))

        tap(row(chats, 0))
        // The chats list starts ChatActivity itself; the test takes that intent from the
        // application shadow and builds the activity from it, so the extras checked are the ones
        // the list sends.
        val opened = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(a.id.toString(), opened.getStringExtra("from_user_id"))
        val controller = Robolectric.buildActivity(ChatActivity::class.java, opened).setup()
        val chatB = controller.get()
        assertEquals(listOf("你好"), lines(chatB, 1))
        // The received message uses the THEIRS view type because 乙 is not its sender.
        assertEquals(ChatActivity.ChatAdapter.THEIRS, chatB.adapter.getItemViewType(0))
        say(chatB, "在呢")
        assertEquals(listOf("你好", "在呢"), lines(chatB, 2))
        // After 乙's chat is paused, stopped and destroyed, the chats list is polled until the
        // row's unread count reaches 0.
        controller.pause().stop().destroy()
        assertTrue(idleUntil { rows<ChatListEntity.Data1>(chats, 1)[0].msg_count == 0 })

        // Back as 甲, the first chat, still open, must come to show the reply; lines waits for two
        // entries without the screen being rebuilt.
        Accounts.logIn(a)
        assertEquals(listOf("你好", "在呢"), lines(chatA, 2))
    }

    @Test
    fun theTabsPagesComeBackWithTheirListsWhenTheMainScreenIsRecreated() {
        val me = Accounts.user("作者")
        val fan = Accounts.user("关注者")
        locked { follows.add(fan.id to me.id) }
        Accounts.logIn(me)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        Host.idle(Duration.ofMillis(200))
        // Tapping the three tabs creates the follow, message and mine pages before recreation, so
        // each has state to restore.
        for (tab in listOf(R.id.attention, R.id.message, R.id.mine)) tap(controller.get().findViewById(tab))

        // Turning the phone: the fragment manager makes every page anew from its saved state.
        controller.recreate()
        Host.idle(Duration.ofMillis(200))
        // Pages live in the child fragment managers of the top-level fragments, so both levels are
        // flattened; each restored page must keep its own argument, such as positions 0 and 1 and
        // an empty member id.
        val pages = controller.get().supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }
        assertEquals(listOf(0, 1), pages.filterIsInstance<FollowVideoFragment>().map { it.postion }.sorted())
        assertEquals(listOf(0, 1), pages.filterIsInstance<MyVideoListFragment>().map { it.type }.sorted())
        assertTrue(pages.filterIsInstance<MyVideoListFragment>().all { it.member_user_id == "" })
        val interactions = pages.filterIsInstance<MessageContentFragment>().single { it.index == 0 }
        val list = interactions.requireView().findViewById<RecyclerView>(R.id.recycler)
        // The restored interactions page must load again and show the one seeded follow.
        assertEquals(listOf("关注了你"), rows<InteractionListEntity.Data1>(list, 1).map { it.content })
    }

    @Test
    fun sendingChecksTheTextAndTheServerRefusesWhoBlockedMe() {
        val (a, b, chat) = newChat()
        // A text of spaces only is refused with the empty-chat toast.
        say(chat, "   ")
        awaitToast(chat.getString(R.string.chat_empty))

        // With 乙 blocking 甲 in server state, the send is refused with the server's message,
        // nothing from 甲 is stored, and the unsent text stays in the field.
        locked { videos.blocks.add(b.id to a.id) }
        say(chat, "还在吗")
        awaitToast("对方已将你拉黑，无法发送")
        assertTrue(locked { social.messages.none { it.fromId == a.id } })
        assertEquals("还在吗", chat.findViewById<EditText>(R.id.chat_edit).text.toString())
    }
}
