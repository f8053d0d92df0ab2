/*
 * Drives the app's main screen under Robolectric against the test server, checking the home feed
 * end to end: paging, playback, the location label, like/collect/follow, comments, the share
 * board, points and refused actions. Each test seeds users and videos through the Accounts and
 * Feed helpers, builds the main activity, acts on feed rows, then polls with idleUntil until the
 * screen or the server's store shows the result. Every read or write of the store happens inside
 * synchronized(store), so the test never sees it halfway through a change. Toast text is read from
 * ToastUtil's static field and cleared before each test. TownlessGeocoder replaces Geocoder in one
 * test so that a location resolves to an address without a city.
 */
package com.quaranix.giggling.page.home

import android.Manifest
import android.content.Intent
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.luck.picture.lib.tools.SPUtils
import com.quaranix.giggling.R
import com.quaranix.giggling.citypicker.CityPicker
import com.quaranix.giggling.dialog.HintDialog
import com.quaranix.giggling.net.RetrofitClient
import com.quaranix.giggling.page.login.LoginActivity
import com.quaranix.giggling.page.my.ReportActivity
import com.quaranix.giggling.support.Accounts
import com.quaranix.giggling.support.Feed
import com.quaranix.giggling.support.Feed.row
import com.quaranix.giggling.support.Feed.rows
import com.quaranix.giggling.support.Feed.tap
import com.quaranix.giggling.support.Feed.text
import com.quaranix.giggling.support.Host
import com.quaranix.giggling.support.Host.idleUntil
import com.quaranix.giggling.support.TestServer
import com.quaranix.giggling.utils.ToastUtil
import com.quaranix.giggling.view.HomeCommentPopup
import com.quaranix.giggling.view.HomeCommentSubPopup
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.time.Duration

/** The home feed's jobs from the main screen against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class HomeFeedTest {
    /**
     * JUnit builds a new instance for each test method, so start() runs once per test; the
     * returned store is what the app's requests reach and what the tests seed and inspect.
     */
    private val store = TestServer.start().store
    /**
     * A getter, so each use reads the application Robolectric has set up for the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Feed rows carry their ids as strings, so store ids are converted before the lists are
     * compared.
     */
    private fun ids(list: List<stubserver.Video>) = list.map { it.id.toString() }

    /** The text of the app's latest toast (ToastUtil shows it in a view of its own). */
    private fun toast(): String = ToastUtil.showWord

    /**
     * ToastUtil.showWord is static and outlives a test; clearing it first keeps an earlier test's
     * toast from satisfying an assertion here.
     */
    @Before
    fun noToastYet() {
        ToastUtil.showWord = ""
    }

    /**
     * Searches the view tree depth first and is true if any TextView beneath matches exactly; the
     * refresh footer is found by its text because no footer view is referenced directly.
     */
    private fun footerSays(view: View, text: String): Boolean = when (view) {
        is TextView -> view.text.toString() == text
        is android.view.ViewGroup -> (0 until view.childCount).any { footerSays(view.getChildAt(it), text) }
        else -> false
    }

    @Test
    fun feedShowsTheVideosPagesToTheEndPlaysAndPausesAndRefreshesOnTheHomeTab() {
        // With eleven videos the first page of ten cannot hold them all: reversed() puts the
        // newest first, and take(10) leaves the oldest for the next page.
        val (author, videos) = Feed.author(11, "溪边")
        val main = Feed.main()
        val fragment = Feed.fragment(main)
        val rv = Feed.rv(main)
        assertEquals(ids(videos.reversed().take(10)), rows(rv).map { it.id })
        val first = row(rv, 0)
        assertEquals("@溪边", text(first, R.id.item_name))
        assertEquals("溪边 video 11", text(first, R.id.item_title))
        // The cover loads asynchronously, so the check polls until the ImageView has a drawable.
        assertTrue(idleUntil { first.findViewById<ImageView>(R.id.fenmian).drawable != null })
        assertEquals(author.id.toString(), rows(rv)[0].member_userid)

        // The first row plays; a tap pauses it, another resumes it.
        assertEquals(StandardGSYVideoPlayer.CURRENT_STATE_PLAYING, fragment.nowPlayer.currentState)
        // The first tap pauses the row that started playing on its own, and the second tap resumes
        // it, so the same view toggles the state.
        tap(first.findViewById(R.id.item_play_layout))
        assertEquals(StandardGSYVideoPlayer.CURRENT_STATE_PAUSE, fragment.nowPlayer.currentState)
        tap(first.findViewById(R.id.item_play_layout))
        assertEquals(StandardGSYVideoPlayer.CURRENT_STATE_PLAYING, fragment.nowPlayer.currentState)

        // Loading more appends the next pages until an empty page ends loading.
        val layout = fragment.requireView().findViewById<SmartRefreshLayout>(R.id.smart_refresh)
        // Snapshot of the store's own listing of type "1" videos, taken before paging; the final
        // comparison holds only if the pages were appended with no gaps or repeats.
        val all = synchronized(store) { store.videos.visible(null).filter { it.videoType == "1" } }
        // Each round must either add rows or reach the footer text; if neither happens, idleUntil
        // returns false and the assertion fails, so the loop cannot run forever.
        while (!footerSays(layout, "没有更多数据了")) {
            val before = rows(rv).size
            fragment.onLoadMore(layout)
            assertTrue(idleUntil { rows(rv).size > before || footerSays(layout, "没有更多数据了") })
        }
        assertEquals(ids(all), rows(rv).map { it.id })

        // Tapping Home again reloads the first page, now led by a new video.
        val newest = synchronized(store) { store.videos.add(author, "1", "新的一条", "video/cover2.png", "video/video2.mp4") }
        main.findViewById<View>(R.id.home).performClick()
        assertTrue(idleUntil { rows(rv).first().id == newest.id.toString() })
        // Still ten rows: the reload replaces the list with the first page and does not append to
        // it.
        assertEquals(10, rows(rv).size)
    }

    @Test
    fun feedCityFollowsGpsOrThePicker() {
        // Without the location permission the feed says so.
        Feed.main()
        assertEquals("GPS定位权限被拒绝", toast())

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val main = Feed.main()
        // Permission is granted but no last known location exists, so the label shows the failure
        // text and an empty city is saved.
        assertEquals("定位失败", text(main, R.id.recommeend_location))
        assertEquals("", SPUtils.getInstance().getString("city"))

        // A city picked from the list replaces it.
        main.findViewById<View>(R.id.recommeend_location).performClick()
        // Gives the picker's dialog fragment time to attach before it is looked up by tag.
        Host.idle(Duration.ofMillis(100))
        val picker = Feed.fragment(main).childFragmentManager.findFragmentByTag(CityPicker.TAG)!!
        val list = picker.requireView().findViewById<RecyclerView>(R.id.cp_city_recyclerview)
        // The picker's RecyclerView has no children until it is measured and laid out; a
        // 20000-pixel height binds enough rows to include "北京".
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 20000)
        (0 until list.childCount).map(list::getChildAt)
            .first { it.findViewById<TextView>(R.id.cp_list_item_name)?.text?.toString() == "北京" }.performClick()
        Host.idle(Duration.ofMillis(100))
        assertEquals("北京", text(main, R.id.recommeend_location))
        assertEquals("北京", SPUtils.getInstance().getString("city"))
        // Picking a city stores a longitude as well as the city name.
        assertFalse(SPUtils.getInstance().getString("lon").isEmpty())
    }

    /** A last fix of the device, which the feed's GPS reads. */
    private fun lastFix() {
        // Every provider gets the same last location, so whichever provider the feed asks returns
        // coordinates; the permissions are granted afterwards.
        val manager = app.getSystemService(LocationManager::class.java)
        for (provider in manager.allProviders) shadowOf(manager).setLastKnownLocation(provider, Location(provider).apply {
            latitude = 30.28
            longitude = 120.15
        })
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    }

    /**
     * Here a location exists but the default geocoder yields no address for it, and the feed
     * reports failure and saves no city.
     */
    @Test
    fun aFixWithNoAddressSaysTheLocatingFailed() {
        lastFix()
        val main = Feed.main()
        assertEquals("定位失败", text(main, R.id.recommeend_location))
        assertEquals("", SPUtils.getInstance().getString("city"))
    }

    /**
     * With TownlessGeocoder the address exists but has no city, which must end in the same failure
     * text and empty saved city.
     */
    @Test
    @Config(shadows = [TownlessGeocoder::class])
    fun anAddressWithoutACitySaysTheLocatingFailed() {
        lastFix()
        val main = Feed.main()
        assertEquals("定位失败", text(main, R.id.recommeend_location))
        assertEquals("", SPUtils.getInstance().getString("city"))
    }

    /**
     * Activity overload of text(); the imported Feed.text handles views.
     */
    private fun text(activity: android.app.Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun likeCollectAndFollowFromTheFeedChangeTheStandInAndEveryRowOfTheAuthor() {
        val me = Accounts.user("viewer")
        Accounts.logIn(me)
        // Two videos, shown newest first, so videos[1] is the one in row 0.
        val (author, videos) = Feed.author(2)
        val rv = Feed.rv(Feed.main())
        var first = row(rv, 0)

        // The block is the condition tap waits for, so the store is checked only after the like
        // request has been handled.
        assertTrue(tap(first.findViewById(R.id.item_like)) { synchronized(store) { me.id in videos[1].likedBy } })
        assertTrue(idleUntil { text(first, R.id.item_like) == "1" })
        assertTrue(first.findViewById<View>(R.id.item_like).isSelected)
        assertTrue(tap(first.findViewById(R.id.item_collection)) { synchronized(store) { me.id in videos[1].collectedBy } })
        assertTrue(idleUntil { text(first, R.id.item_collection) == "取消" })

        assertTrue(tap(first.findViewById(R.id.item_attention)) { synchronized(store) { store.isFollowing(me, author) } })
        assertTrue(idleUntil { first.findViewById<View>(R.id.item_attention).isSelected })
        // Following is per author, so row 1, another video by the same author, must show as
        // followed too, both in its view and in its entity's is_follow.
        assertTrue(row(rv, 1).findViewById<View>(R.id.item_attention).isSelected)
        assertEquals("1", rows(rv)[1].is_follow())

        // Each again takes it back.
        first = row(rv, 0)
        assertTrue(tap(first.findViewById(R.id.item_like)) { synchronized(store) { me.id !in videos[1].likedBy } })
        assertTrue(idleUntil { text(first, R.id.item_like) == "0" })
        assertTrue(tap(first.findViewById(R.id.item_collection)) { synchronized(store) { me.id !in videos[1].collectedBy } })
        assertTrue(idleUntil { text(first, R.id.item_collection) == "收藏" })
        assertTrue(tap(first.findViewById(R.id.item_attention)) { synchronized(store) { !store.isFollowing(me, author) } })
        assertTrue(idleUntil { !first.findViewById<View>(R.id.item_attention).isSelected })
    }

    @Test
    fun loggedOutTheStandInsExpiryLeadsToLogin() {
        // No one is logged in, so the like request is expected to come back as expired.
        Feed.author(1)
        val main = Feed.main()
        var login = false
        assertTrue(tap(row(Feed.rv(main), 0).findViewById(R.id.item_like)) {
            // Drains every activity started so far until nextStartedActivity returns null; login
            // stays true once any of them was LoginActivity, and tap re-runs this block until it
            // is true.
            generateSequence { shadowOf(app).nextStartedActivity }.forEach { login = login || it.component?.className == LoginActivity::class.java.name }
            login
        })
        assertEquals("登录已过期，请重新登录", toast())
    }

    @Test
    fun commentsAndRepliesArePostedListedAndLikedAndTheRowCountFollows() {
        val me = Accounts.user("评论者")
        Accounts.logIn(me)
        val (_, videos) = Feed.author(1)
        val video = videos[0]
        val main = Feed.main()
        val rv = Feed.rv(main)
        val first = row(rv, 0)
        // The new video starts with no comments, so the row count reads "0".
        assertEquals("0", text(first, R.id.item_comment))

        first.findViewById<View>(R.id.item_comment).performClick()
        val popup = Feed.popup<HomeCommentPopup>(main)!!
        assertTrue(idleUntil { popup.findViewById<TextView>(R.id.dialog_pl_num).text.toString() == "0条评论" })

        // A blank comment is refused on the screen; a real one is posted and listed.
        popup.findViewById<View>(R.id.dialog_edit).performClick()
        var sub = Feed.popup<HomeCommentSubPopup>(main)!!
        // A comment of spaces only is refused, so the content is checked after trimming.
        sub.findViewById<EditText>(R.id.dialog_edit).setText("   ")
        sub.findViewById<View>(R.id.send_btn).performClick()
        assertEquals("内容不能为空", toast())
        sub.findViewById<EditText>(R.id.dialog_edit).setText("真好看")
        // The popup header count going from 0 to 1 shows the post succeeded and the list was
        // reloaded.
        assertTrue(tap(sub.findViewById(R.id.send_btn)) {
            popup.findViewById<TextView>(R.id.dialog_pl_num).text.toString() == "1条评论"
        })
        val comment = synchronized(store) { store.videos.comments.values.single { it.videoId == video.id } }
        assertEquals("真好看", comment.content)
        val commentsRv = popup.findViewById<RecyclerView>(R.id.dialog_rv)
        val commentRow = commentsRv.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("真好看", text(commentRow, R.id.item_content))

        // Like the comment; reply to it.
        assertTrue(tap(commentRow.findViewById(R.id.item_like)) { synchronized(store) { me.id in comment.likedBy } })
        assertTrue(idleUntil { commentRow.findViewById<View>(R.id.item_like).isSelected })
        // Tapping a comment's body opens the reply box addressed to its author, with the
        // commenter's name after the reply prefix in the hint.
        commentRow.findViewById<View>(R.id.parent_l).performClick()
        sub = Feed.popup<HomeCommentSubPopup>(main)!!
        assertEquals("回复评论者", sub.findViewById<EditText>(R.id.dialog_edit).hint.toString())
        sub.findViewById<EditText>(R.id.dialog_edit).setText("谢谢")
        assertTrue(tap(sub.findViewById(R.id.send_btn)) { synchronized(store) { store.videos.comments.values.any { it.commentId == comment.id } } })
        val reply = synchronized(store) { store.videos.comments.values.single { it.commentId == comment.id } }
        // A reply to a comment is stored with replyType "1"; the reply to a reply further down
        // gets "2" and has the replied reply's id as pid.
        assertEquals("1", synchronized(store) { reply.replyType })

        // Closing the popup gives the row the count; reopened, the reply is there to expand and answer.
        popup.dismiss()
        assertEquals("1", text(first, R.id.item_comment))
        first.findViewById<View>(R.id.item_comment).performClick()
        val again = Feed.popup<HomeCommentPopup>(main)!!
        val rv2 = again.findViewById<RecyclerView>(R.id.dialog_rv)
        assertTrue(idleUntil { rv2.findViewHolderForAdapterPosition(0) != null })
        val row2 = rv2.findViewHolderForAdapterPosition(0)!!.itemView
        // The reopened list shows the reply collapsed, offering to expand one reply.
        assertEquals("展开1条回复", text(row2, R.id.more_text))
        row2.findViewById<View>(R.id.more_huifu).performClick()
        val replies = row2.findViewById<RecyclerView>(R.id.huifu_recycle)
        assertTrue(idleUntil { replies.findViewHolderForAdapterPosition(0) != null })
        val replyRow = replies.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("回复评论者: 谢谢", text(replyRow, R.id.item_content))
        replyRow.performClick()
        sub = Feed.popup<HomeCommentSubPopup>(main)!!
        sub.findViewById<EditText>(R.id.dialog_edit).setText("不客气")
        assertTrue(tap(sub.findViewById(R.id.send_btn)) { synchronized(store) { store.videos.comments.values.any { it.pid == reply.id } } })
        assertEquals("2", synchronized(store) { store.videos.comments.values.single { it.pid == reply.id }.replyType })
    }

    @Test
    fun repliesExpandedAgainAfterTheCommentsReloadAreNotRepeated() {
        Accounts.logIn(Accounts.user("评论者"))
        val (author, videos) = Feed.author(1)
        val video = videos[0]
        // Seeds a top-level comment and one reply; the fourth argument is the parent comment's id.
        val comment = synchronized(store) {
            store.videos.addComment(video, author, "第一条").also { store.videos.addComment(video, author, "回复一", it.id) }
        }
        val main = Feed.main()
        row(Feed.rv(main), 0).findViewById<View>(R.id.item_comment).performClick()
        val popup = Feed.popup<HomeCommentPopup>(main)!!
        val list = popup.findViewById<RecyclerView>(R.id.dialog_rv)
        // The comment is found by its content and not by position, because new comments posted
        // later shift the rows.
        fun commented(): View {
            val row = { (0 until list.childCount).map(list::getChildAt).firstOrNull { text(it, R.id.item_content) == "第一条" } }
            assertTrue(idleUntil { row() != null })
            return row()!!
        }
        // The number of replies the comment's nested list currently holds.
        fun replies() = commented().findViewById<RecyclerView>(R.id.huifu_recycle).adapter!!.itemCount
        fun post(content: String) {
            popup.findViewById<View>(R.id.dialog_edit).performClick()
            val sub = Feed.popup<HomeCommentSubPopup>(main)!!
            sub.findViewById<EditText>(R.id.dialog_edit).setText(content)
            // Waits until the top-level list has as many rows as the store has top-level comments
            // (commentId 0) for the video, which means the list has reloaded after the post.
            assertTrue(tap(sub.findViewById(R.id.send_btn)) { list.adapter!!.itemCount == synchronized(store) { store.videos.comments.values.count { it.videoId == video.id && it.commentId == 0 } } })
        }

        tap(commented().findViewById(R.id.more_huifu)) { replies() == 1 }
        // Another reply comes in; a new comment reloads the list, and the row offers the one not shown.
        synchronized(store) { store.videos.addComment(video, author, "回复二", comment.id) }
        post("第二条")
        // After the reload, one reply is shown and the row offers the one that is not shown:
        // "展开1条回复".
        assertEquals("展开1条回复", text(commented(), R.id.more_text))
        assertTrue(tap(commented().findViewById(R.id.more_huifu)) { replies() == 2 })
        // Reloaded once more, the row shows the two replies from what it keeps, each once.
        post("第三条")
        // A second reload must not append the two kept replies again; the count stays 2.
        assertEquals(2, replies())
    }

    /**
     * Opens the share board on a row and clicks the item at the given index; the tests use 2 for
     * sharing, 5 for forwarding, 6 for reporting and 7 for blocking.
     */
    private fun board(rv: RecyclerView, position: Int, item: Int) {
        tap(row(rv, position).findViewById(R.id.item_share))
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item)
    }

    @Test
    fun shareForwardReportAndBlockFromTheShareBoard() {
        val me = Accounts.user("分享者")
        Accounts.logIn(me)
        // The "原作者" video is published last, so it leads the feed in row 0, and rows 1 and 2 are
        // the two videos of the author who will be blocked.
        val (other, others) = Feed.author(2, "被拉黑")
        val (_, videos) = Feed.author(1, "原作者")
        val main = Feed.main()
        val rv = Feed.rv(main)

        // Sharing to WeChat earns the share points.
        val integral = synchronized(store) { me.integral }
        board(rv, 0, 2)
        // Sharing adds exactly 2 points to the balance taken just before.
        assertTrue(idleUntil { synchronized(store) { me.integral == integral + 2 } })

        // 转发: a copy among my videos.
        board(rv, 0, 5)
        assertTrue(idleUntil { toast() == "转发成功" })
        // Forwarding creates a video owned by the viewer whose sourceId points to the original.
        assertTrue(synchronized(store) { store.videos.videos.values.any { it.authorId == me.id && it.sourceId == videos[0].id } })

        // 举报: the report screen with the video, a reason, sent.
        board(rv, 0, 6)
        val report = Host.next(main) as ReportActivity
        assertEquals(videos[0].id.toString(), report.intent.getStringExtra("video_id"))
        val reasons = report.findViewById<RecyclerView>(R.id.report_rv)
        // The second reason (position 1) is chosen before submitting.
        assertTrue(idleUntil { reasons.findViewHolderForAdapterPosition(1) != null })
        reasons.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        report.findViewById<View>(R.id.report_submit).performClick()
        assertTrue(idleUntil { synchronized(store) { store.videos.reports.any { it.userId == me.id && it.sourceId == videos[0].id.toString() } } })
        assertTrue(idleUntil { report.isFinishing })

        // 屏蔽/拉黑 after the confirmation: that row goes, and a reload leaves out the author.
        Host.idle(Duration.ofSeconds(1))
        val before = rows(rv).size
        board(rv, 1, 7)
        Host.idle(Duration.ofMillis(100))
        (main.supportFragmentManager.fragments.last() as HintDialog).requireView().findViewById<View>(R.id.ok_btn).performClick()
        assertTrue(idleUntil { rows(rv).size == before - 1 })
        assertTrue(synchronized(store) { store.videos.isBlocked(me, other.id) })
        main.findViewById<View>(R.id.home).performClick()
        // isNotEmpty stops an empty list from passing the none() check by default.
        assertTrue(idleUntil { rows(rv).none { it.member_userId == other.id.toString() } && rows(rv).isNotEmpty() })
        assertTrue(rows(rv).none { r -> others.any { it.id.toString() == r.id } })
    }

    @Test
    fun watchingToTheEndEarnsPointsWhenLoggedIn() {
        val me = Accounts.user("观看者")
        Accounts.logIn(me)
        Feed.author(1)
        val fragment = Feed.fragment(Feed.main())
        // The clip reports a duration of 15 000 ms; idling 13 s and then polling brings playback
        // to the end.
        assertTrue(idleUntil { fragment.nowPlayer.duration == 15_000 })
        Host.idle(Duration.ofSeconds(13))
        assertTrue(idleUntil { synchronized(store) { me.integral == 1L } })
        // Exactly one look_video event, so watching the video awards points once.
        assertEquals(1, synchronized(store) { store.wallet.events(me, "look_video").size })
    }

    @Test
    fun videoListTakesTheSameActions() {
        val me = Accounts.user("列表")
        Accounts.logIn(me)
        val (author, videos) = Feed.author(3, "列表作者")
        // blockingFirst waits for the response, so the activity gets the listing the server
        // actually returned.
        val data = RetrofitClient.getInstance().api.get_five_video("asdaklsdfd", "1", "", "", "1", "1", "", 1).blockingFirst().data
        // "postion" is the key the screen reads; 1 opens it on the second item.
        val intent = Intent(app, VideoListActivity::class.java).putExtra("data", data).putExtra("postion", 1)
        val list = org.robolectric.Robolectric.buildActivity(VideoListActivity::class.java, intent).setup().get()
        val rv = list.findViewById<RecyclerView>(R.id.recommeend_rv)
        var opened = row(rv, 1)
        // Three videos listed newest first are video 3, video 2 and video 1, so position 1 shows
        // video 2, which is videos[1].
        assertEquals("列表作者 video 2", text(opened, R.id.item_title))

        assertTrue(tap(opened.findViewById(R.id.item_like)) { synchronized(store) { me.id in videos[1].likedBy } })
        assertTrue(idleUntil { text(opened, R.id.item_like) == "1" })
        // This screen's follow button is img_attention and not the feed's item_attention.
        assertTrue(tap(opened.findViewById(R.id.img_attention)) { synchronized(store) { store.isFollowing(me, author) } })
        assertTrue(idleUntil { opened.findViewById<View>(R.id.img_attention).isSelected })
        assertTrue(row(rv, 0).findViewById<View>(R.id.img_attention).isSelected)

        opened = row(rv, 1)
        tap(opened.findViewById(R.id.item_share))
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(7)
        Host.idle(Duration.ofMillis(100))
        (list.supportFragmentManager.fragments.last() as HintDialog).requireView().findViewById<View>(R.id.ok_btn).performClick()
        // Blocking removes the row from the intent's list, so the count drops by one from
        // data.size.
        assertTrue(idleUntil { rows(rv).size == data.size - 1 })
        assertTrue(synchronized(store) { store.videos.isBlocked(me, author.id) })
    }

    @Test
    fun theStandInRefusesWhatItCannotDo() {
        val me = Accounts.user("我自己")
        Accounts.logIn(me)
        val (_, theirs) = Feed.author(1, "他人")
        // Published after the other author's video, so the viewer's own video leads the feed.
        val mine = synchronized(store) { store.videos.add(me, "1", "我的视频", "video/cover1.png", "video/video1.mp4") }
        val main = Feed.main()
        val rv = Feed.rv(main)
        assertEquals(mine.id.toString(), rows(rv)[0].id)

        // My own video: no following myself, no forwarding it.
        tap(row(rv, 0).findViewById(R.id.item_attention)) { toast() == "不能关注自己" }
        assertFalse(row(rv, 0).findViewById<View>(R.id.item_attention).isSelected)
        board(rv, 0, 5)
        assertTrue(idleUntil { toast() == "不能转发自己的视频" })

        // Forwarding another's video twice.
        board(rv, 1, 5)
        assertTrue(idleUntil { toast() == "转发成功" })
        board(rv, 1, 5)
        assertTrue(idleUntil { toast() == "您已转发过该视频" })

        // A video the stand-in no longer shows can't be liked.
        synchronized(store) { theirs[0].status = "2" }
        tap(row(rv, 1).findViewById(R.id.item_like)) { toast() == "视频不存在" }
        assertEquals("0", text(row(rv, 1), R.id.item_like))

        // Reporting needs a reason, and the same report once.
        board(rv, 0, 6)
        val report = Host.next(main) as ReportActivity
        val reasons = report.findViewById<RecyclerView>(R.id.report_rv)
        assertTrue(idleUntil { reasons.findViewHolderForAdapterPosition(0) != null })
        // Submitting with no reason selected is refused on the screen.
        report.findViewById<View>(R.id.report_submit).performClick()
        assertEquals("请选择举报理由", toast())
        reasons.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        tap(report.findViewById(R.id.report_submit)) { report.isFinishing }
        board(rv, 0, 6)
        val second = Host.next(main) as ReportActivity
        val reasons2 = second.findViewById<RecyclerView>(R.id.report_rv)
        assertTrue(idleUntil { reasons2.findViewHolderForAdapterPosition(0) != null })
        reasons2.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // The second report of the same video is refused and the screen stays open; the store
        // keeps a single report.
        tap(second.findViewById(R.id.report_submit)) { toast() == "您已举报过，请等待处理" }
        assertFalse(second.isFinishing)
        assertNotNull(synchronized(store) { store.videos.reports.single { it.userId == me.id } })
    }
}

/** A geocoder that finds an address with no city, as for a fix outside towns. */
@Implements(Geocoder::class)
class TownlessGeocoder {
    /**
     * Replaces Geocoder.getFromLocation: it ignores maxResults and returns one address that echoes
     * the coordinates and has no city set.
     */
    @Implementation
    protected fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> =
        listOf(Address(java.util.Locale.CHINA).apply {
            this.latitude = latitude
            this.longitude = longitude
        })
}
