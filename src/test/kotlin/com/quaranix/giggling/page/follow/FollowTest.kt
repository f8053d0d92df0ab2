/*
 * Exercises the Follow tab's pages and another user's profile, using the shared follow graph and
 * video list through the SocialScreens helpers. Each test creates accounts and writes follow pairs
 * into follows inside locked, as follower id to followed id. It then logs one account in, opens
 * the tab or OtherMyActivity, and reads rows from the RecyclerView's adapter. Every tap that
 * changes following is checked both on screen and in follows. One test orders a reload before a
 * follow-back, to show that the follow reaches the fan whose row was tapped.
 */
package com.quaranix.giggling.page.follow

import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.quaranix.giggling.R
import com.quaranix.giggling.entity.FensEntity
import com.quaranix.giggling.entity.GSearchUserEntity
import com.quaranix.giggling.entity.GuanZhuFrendsEntity
import com.quaranix.giggling.entity.HomeVideoListEntity
import com.quaranix.giggling.page.message.ChatActivity
import com.quaranix.giggling.page.my.OtherMyActivity
import com.quaranix.giggling.page.my.UserInfoActivity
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
import com.quaranix.giggling.view.MyGsyPlayer
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.User

/** The Follow tab (followed users' and friends' videos, fans, user search) and another user's profile. */
@RunWith(RobolectricTestRunner::class)
class FollowTest {

    /**
     * The pages, the search results and the profile's works page all use the id recycler for their
     * list.
     */
    private fun recycler(root: View) = root.findViewById<RecyclerView>(R.id.recycler)

    @Test
    fun followTabsShowFollowedAndFriendsVideosAndUnfollow() {
        val me = Accounts.user("我")
        val friend = Accounts.user("好友乙")
        val other = Accounts.user("好友丁")
        val star = Accounts.user("博主丙")
        locked {
            // Me and 好友乙 follow each other, and so do me and 好友丁. Me follows 博主丙 one way only.
            follows.addAll(listOf(me.id to friend.id, friend.id to me.id, me.id to other.id, other.id to me.id, me.id to star.id))
        }
        video(friend, "乙的视频")
        video(other, "丁的视频")
        video(star, "丙的视频")
        Accounts.logIn(me)
        val (_, follow) = tab(R.id.attention)

        val followed = recycler(page(follow, 0).requireView())
        // Page 0 holds the videos of everyone me follows, newest first. The videos were posted as
        // 乙, 丁, 丙, so they show as 丙, 丁, 乙.
        assertEquals(listOf("丙的视频", "丁的视频", "乙的视频"), rows<GuanZhuFrendsEntity.DataX>(followed, 3).map { it.title })
        val first = row(followed, 0)
        assertEquals("博主丙", text(first, R.id.user_name))
        // The first row's player is already playing without any tap.
        assertEquals(StandardGSYVideoPlayer.CURRENT_STATE_PLAYING, first.findViewById<MyGsyPlayer>(R.id.detail_player).currentState)

        val friends = recycler(page(follow, 1).requireView())
        // Page 1 holds only mutual follows, so 博主丙's video is missing.
        assertEquals(listOf("丁的视频", "乙的视频"), rows<GuanZhuFrendsEntity.DataX>(friends, 2).map { it.title })
        // Cancelling on 丁's row removes that row, and it also removes the me→丁 pair from follows.
        tap(row(friends, 0).findViewById(R.id.cancel_follow))
        assertEquals(listOf("乙的视频"), rows<GuanZhuFrendsEntity.DataX>(friends, 1).map { it.title })
        assertFalse(locked { me.id to other.id in follows })
    }

    /** Me, logged in, with fans 甲 (not followed back) and 乙 (followed back); gives me, 甲 and the Follow tab's fans page. */
    private fun myFans(): Triple<User, User, FollowFenShiFragment> {
        val me = Accounts.user("我")
        val fan = Accounts.user("粉丝甲")
        val mutual = Accounts.user("粉丝乙")
        // 粉丝甲 follows me one way; 粉丝乙 and me follow each other.
        locked { follows.addAll(listOf(fan.id to me.id, mutual.id to me.id, me.id to mutual.id)) }
        Accounts.logIn(me)
        val (_, follow) = tab(R.id.attention)
        // Page 2 of the Follow tab is the fans page.
        return Triple(me, fan, page(follow, 2) as FollowFenShiFragment)
    }

    @Test
    fun fansShowWhoFollowsMeAndFollowBack() {
        val (me, fan, fans) = myFans()
        val list = recycler(fans.requireView())
        // The later follower, 粉丝乙, is listed first.
        assertEquals(listOf("粉丝乙", "粉丝甲"), rows<FensEntity.Data>(list, 2).map { it.user_name })
        // A fan I follow offers 取消关注; one I don't, 互相关注 (follow back).
        assertEquals("取消关注", text(row(list, 0), R.id.guanz_btn))
        assertEquals("互相关注", text(row(list, 1), R.id.guanz_btn))

        // Row 1 is 粉丝甲, the fan not yet followed back.
        tap(row(list, 1).findViewById(R.id.guanz_btn))
        awaitToast("关注成功")
        assertEquals("取消关注", text(row(list, 1), R.id.guanz_btn))
        assertTrue(locked { me.id to fan.id in follows })
    }

    @Test
    fun followingBackTouchesNoOtherFanWhenTheListReloadedMeanwhile() {
        val (me, fan, fans) = myFans()
        val list = recycler(fans.requireView())
        rows<FensEntity.Data>(list, 2)

        // A new fan moves the rows down in a reload that is answered before the follow-back.
        val newcomer = Accounts.user("粉丝丙")
        locked { follows.add(newcomer.id to me.id) }
        // The row view is taken while 粉丝甲 still sits at position 1. After the reload, 粉丝丙 takes
        // row 0 and 粉丝乙 moves to row 1. The assertions below show that the follow went to 粉丝甲 and
        // that 粉丝乙's follow was left as it was.
        Host.inOrder {
            fans.onRefresh(fans.requireView().findViewById(R.id.smartRefreshLayout))
            tap(row(list, 1).findViewById(R.id.guanz_btn))
        }
        awaitToast("关注成功")
        assertEquals(listOf("粉丝丙", "粉丝乙", "粉丝甲"), rows<FensEntity.Data>(list, 3).map { it.user_name })
        assertEquals("取消关注", text(row(list, 1), R.id.guanz_btn))
        assertTrue(locked { me.id to fan.id in follows })
    }

    @Test
    fun searchFindsUsersToFollowAndOpensTheirProfile() {
        val me = Accounts.user("我")
        // The suffix makes the name unlikely to match accounts made by other tests. For example, a
        // nanoTime of 12_345_678_901 gives "找我678901".
        val name = "找我${System.nanoTime() % 1_000_000}"
        val target = Accounts.user(name)
        Accounts.logIn(me)
        val (main, follow) = tab(R.id.attention)
        tap(page(follow, 0).requireView().findViewById(R.id.search_keywords))
        val search = Host.next(main) as SearchUserActivity

        // The spaces around the name are part of the query; the single result below still matches
        // the bare name.
        search.findViewById<EditText>(R.id.search_keywords).setText(" $name ")
        tap(search.findViewById(R.id.search_btn_search))
        val list = recycler(search.window.decorView)
        assertEquals(listOf(name), rows<GSearchUserEntity.Data>(list, 1).map { it.user_name })
        assertEquals("+关注", text(row(list, 0), R.id.item_btn))
        tap(row(list, 0).findViewById(R.id.item_btn))
        awaitToast("关注成功")
        assertEquals("取消关注", text(row(list, 0), R.id.item_btn))
        assertTrue(locked { me.id to target.id in follows })

        // Tapping the row itself, not its button, opens the profile with member_user_id set to the
        // target's id.
        tap(row(list, 0))
        val profile = Host.next(search) as OtherMyActivity
        assertEquals(target.id.toString(), profile.member_user_id)
    }

    @Test
    fun aProfileThatDidNotLoadOpensNoChat() {
        Accounts.logIn(Accounts.user("我"))
        // Opens a profile for member_user_id "0", which the server answers with "用户不存在". The chat
        // button then starts no activity.
        val intent = Intent(RuntimeEnvironment.getApplication(), OtherMyActivity::class.java).putExtra("member_user_id", "0")
        val profile = Robolectric.buildActivity(OtherMyActivity::class.java, intent).setup().get()
        awaitToast("用户不存在")
        tap(profile.findViewById(R.id.chate_btn))
        assertNull(shadowOf(profile).nextStartedActivity)
    }

    @Test
    fun anotherUsersProfileShowsTheirVideosAndFollowsChatsAndShowsInfo() {
        val me = Accounts.user("我")
        val other = Accounts.user("主页乙")
        locked { other.userSign = "乙的签名" }
        video(other, "乙的作品")
        Accounts.logIn(me)
        val intent = Intent(RuntimeEnvironment.getApplication(), OtherMyActivity::class.java).putExtra("member_user_id", other.id.toString())
        val profile = Robolectric.buildActivity(OtherMyActivity::class.java, intent).setup().get()

        val root = profile.window.decorView
        assertTrue(idleUntil { text(root, R.id.user_name) == "主页乙" })
        assertEquals("乙的签名", text(root, R.id.user_sign))
        assertEquals("+关注", text(root, R.id.user_follow))
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", so this
        // finds the works page at position 0.
        val works = recycler(profile.supportFragmentManager.findFragmentByTag("android:switcher:${R.id.view_pager}:0")!!.requireView())
        assertEquals(listOf("乙的作品"), rows<HomeVideoListEntity.Data>(works, 1).map { it.title })

        tap(root.findViewById(R.id.user_follow))
        assertTrue(idleUntil { text(root, R.id.user_follow) == "取消关注" })
        // The fans count shows "1" once me follows.
        assertEquals("1", text(root, R.id.fans_count))
        assertTrue(locked { me.id to other.id in follows })

        tap(root.findViewById(R.id.chate_btn))
        assertEquals(other.id.toString(), (Host.next(profile) as ChatActivity).fromUserId)

        tap(root.findViewById(R.id.edit_UserInfo))
        val info = Host.next(profile) as UserInfoActivity
        // Expects five info rows. The name row carries "主页乙", and there is no email row.
        val fields = rows<UserInfoActivity.Row>(info.findViewById(R.id.info_rv), 5)
        assertEquals("主页乙", fields.single { it.params == "user_name" }.value)
        assertFalse(fields.any { it.params == "email" })
    }
}
