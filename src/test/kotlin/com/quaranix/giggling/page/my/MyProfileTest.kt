/*
 * Drives the Me tab and the screens it opens, for a user logged in through Accounts, against the
 * server's store. mine opens the tab and waits until the profile shows the user's name; settings
 * opens SettingActivity from it and waits until its data has loaded. Store values are read and
 * written inside locked, and results come from the list rows, from toasts through awaitToast, and
 * from the store. Results of other screens are delivered through Robolectric shadows:
 * receiveResult for started activities, and a reflective onActivityResult call for the picture
 * picker.
 */
package com.quaranix.giggling.page.my

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.blankj.rxbus.RxBus
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.quaranix.giggling.R
import com.quaranix.giggling.config.Global
import com.quaranix.giggling.entity.HeiEntity
import com.quaranix.giggling.entity.HomeVideoListEntity
import com.quaranix.giggling.page.MainActivity
import com.quaranix.giggling.support.Accounts
import com.quaranix.giggling.support.Host
import com.quaranix.giggling.support.TestServer
import com.quaranix.giggling.support.Host.idleUntil
import com.quaranix.giggling.support.SocialScreens.awaitToast
import com.quaranix.giggling.support.SocialScreens.locked
import com.quaranix.giggling.support.SocialScreens.page
import com.quaranix.giggling.support.SocialScreens.rows
import com.quaranix.giggling.support.SocialScreens.row
import com.quaranix.giggling.support.SocialScreens.tab
import com.quaranix.giggling.support.SocialScreens.tap
import com.quaranix.giggling.support.SocialScreens.text
import com.quaranix.giggling.support.SocialScreens.video
import com.quaranix.giggling.support.WalletScreens.chooseInSheet
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.User
import java.io.File
import java.net.URL

/** The Me tab: my profile and videos, editing it, avatar, QR code, scanning, real-name verification, blacklist. */
@RunWith(RobolectricTestRunner::class)
class MyProfileTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /** The Me tab of [user], logged in, once the profile shows. */
    private fun mine(user: User): Pair<MainActivity, Fragment> {
        // The user must be logged in before the tab is opened, since the tab loads the profile of
        // whoever is logged in.
        Accounts.logIn(user)
        val (main, my) = tab(R.id.mine)
        // The name is read under the store's lock, the same way the store is written.
        assertTrue(idleUntil { text(my.requireView(), R.id.user_name) == locked { user.userName } })
        return main to my
    }

    private fun settings(main: MainActivity, my: Fragment): SettingActivity {
        tap(my.requireView().findViewById(R.id.setting))
        // Reading s.data throws until the screen has it, so a successful read means the data has
        // loaded.
        return (Host.next(main) as SettingActivity).also { s -> assertTrue(idleUntil { runCatching { s.data }.isSuccess }) }
    }

    @Test
    fun myProfileShowsCountsMyVideosLikesAndCollectionsAndPanelsByIdentity() {
        val me = Accounts.user("我自己")
        val other = Accounts.user("别人")
        video(me, "我的作品")
        val liked = video(other, "喜欢的")
        val kept = video(other, "收藏的")
        locked {
            liked.likedBy.add(me.id)
            kept.collectedBy.add(me.id)
            // A follow in each direction gives one followed user and one fan.
            follows.addAll(listOf(me.id to other.id, other.id to me.id))
        }
        val (_, my) = mine(me)
        val root = my.requireView()
        assertEquals("1", text(root, R.id.follow_count))
        assertEquals("1", text(root, R.id.fans_count))
        // Page index 0, 1 and 2 each must list just the one video with its title.
        for ((tab, title) in listOf("我的作品", "喜欢的", "收藏的").withIndex()) {
            val list = page(my, tab).requireView().findViewById<RecyclerView>(R.id.recycler)
            assertEquals(listOf(title), rows<HomeVideoListEntity.Data>(list, 1).map { it.title })
        }
        // With the identity a new user gets, the company panel is hidden.
        assertEquals(View.GONE, root.findViewById<View>(R.id.gongsi_p).visibility)

        locked { me.identity = "3" }
        // Posting REFRESH_MY makes the tab reload the profile without being reopened.
        RxBus.getDefault().post("", Global.REFRESH_MY)
        assertTrue(idleUntil { root.findViewById<View>(R.id.gongsi_p).visibility == View.VISIBLE })
        assertEquals(View.GONE, root.findViewById<View>(R.id.user_daili).visibility)
        // Identity "2" shows 代理 and the daili_p panel, where identity "3" showed gongsi_p and hid
        // user_daili.
        locked { me.identity = "2" }
        RxBus.getDefault().post("", Global.REFRESH_MY)
        assertTrue(idleUntil { text(root, R.id.isauthentication) == "代理" })
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.daili_p).visibility)
    }

    @Test
    fun editingMyProfileSavesOneFieldAVisitAndShowsAvatarAndQrCode() {
        val me = Accounts.user("旧名字")
        val (main, my) = mine(me)
        tap(my.requireView().findViewById(R.id.edit_UserInfo))
        val info = Host.next(main) as UserInfoActivity
        val list = info.findViewById<RecyclerView>(R.id.info_rv)
        // The info screen lists 12 rows; the phone row is found by its label resource, not by its
        // position.
        val fields = rows<UserInfoActivity.Row>(list, 12)
        assertEquals(me.phone, fields.single { it.label == info.getString(R.string.user_info_phone) }.value)

        // Opens the row whose params match, types the value and taps save; it returns the edit
        // screen so callers can check whether it closed.
        fun edit(params: String, value: String): UserInfoEditActivity {
            tap(row(list, fields.indexOfFirst { it.params == params }))
            val edit = Host.next(info) as UserInfoEditActivity
            edit.findViewById<EditText>(R.id.infoEdit).setText(value)
            tap(edit.findViewById(R.id.rightTitle))
            return edit
        }
        // A name made only of a space counts as empty: it is refused and the screen stays open.
        val refused = edit("user_name", " ")
        awaitToast("用户名不能为空")
        assertFalse(refused.isFinishing)
        val saved = edit("user_name", "新名字")
        awaitToast("保存成功")
        assertTrue(saved.isFinishing)
        assertEquals("新名字", locked { me.userName })
        // The info list is rebuilt with the new name after the edit screen closes.
        assertTrue(idleUntil { rows<UserInfoActivity.Row>(list, 12).any { it.value == "新名字" } })
        // A non-numeric age is refused before anything is sent.
        edit("user_age", "二十")
        awaitToast("请输入正确的年龄")
        edit("user_age", "20")
        // A valid age is saved into the user's social extras, not onto the user itself.
        assertTrue(idleUntil { locked { social.extrasOf(me).age } == "20" })

        // Row 11 is the last of the 12 rows and opens the QR code screen for the user's own id.
        tap(row(list, 11))
        val qr = Host.next(info) as ErWeiMaActivity
        assertEquals(me.id.toString(), qr.uid)
        assertNotNull(qr.findViewById<ImageView>(R.id.erweima).drawable)

        tap(my.requireView().findViewById(R.id.img_head))
        assertTrue(Host.next(main) is PhotoViewActivity)
    }

    @Test
    fun scanningAnotherUsersCodeFollowsThemAndAForeignCodeIsRefused() {
        val me = Accounts.user("扫码者")
        val other = Accounts.user("被扫者")
        // With camera permission granted, the scan button starts CaptureActivity for a result
        // instead of asking for the permission.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val (main, my) = mine(me)

        fun scan(text: String) {
            tap(my.requireView().findViewById(R.id.msg_saoyisao))
            val request = shadowOf(main).nextStartedActivityForResult
            assertEquals(CaptureActivity::class.java.name, request.intent.component!!.className)
            // Hands back text as though the scanner had read it.
            shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, Intent().putExtra("qr_scan_result", text))
        }
        // The text is the package name, eight characters, the other user's id and six characters;
        // the id taken from between them is followed.
        scan("com.quaranix.giggling" + "Ab3dEf9h" + other.id + "xY7z0Q")
        awaitToast("关注成功")
        assertTrue(locked { me.id to other.id in follows })

        // Text that does not start with the package name is refused.
        scan("https://example.com/" + other.id + "xY7z0Qabcdefghijklmnop")
        awaitToast("非法二维码")
        // The same shape with a non-numeric middle part is refused too.
        scan("com.quaranix.giggling" + "Ab3dEf9h" + "12a4" + "xY7z0Q")
        awaitToast("非法二维码")
        // Both refusals leave the follow from the first scan as it was.
        assertTrue(locked { me.id to other.id in follows })
    }

    @Test
    fun realNameVerificationUploadsThreePhotosAndIsDoneOnce() {
        val me = Accounts.user("实名者")
        val storage = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val (main, my) = mine(me)
        val setting = settings(main, my)
        // Storage refused for good: the settings page opens for a result; back from it still refused, the screen closes.
        tap(setting.findViewById(R.id.setting_shiming))
        val refused = Host.next(setting) as AuthenticationActivity
        val asked = shadowOf(refused).nextStartedActivityForResult
        // Both storage permissions come back denied (-1) through the permission request's own
        // intent.
        shadowOf(refused).receiveResult(asked.intent, Activity.RESULT_OK, Intent()
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", storage)
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", intArrayOf(-1, -1)))
        val settingsPage = shadowOf(refused).nextStartedActivityForResult
        // After the denial the screen opens another page for a result under request code 1025.
        assertEquals(1025, settingsPage.requestCode)
        // Coming back cancelled with the permissions still missing makes the screen show a toast
        // and close.
        shadowOf(refused).receiveResult(settingsPage.intent, Activity.RESULT_CANCELED, null)
        awaitToast("拒绝权限将不能上传照片")
        assertTrue(refused.isFinishing)

        // With storage granted, the second visit goes on to the form.
        shadowOf(app).grantPermissions(*storage)
        tap(setting.findViewById(R.id.setting_shiming))
        val auth = Host.next(setting) as AuthenticationActivity

        // Submitting before any card has a picture is refused.
        tap(auth.findViewById(R.id.sub_btn))
        awaitToast("请上传照片")
        tap(auth.findViewById(R.id.card_zheng))
        // Choosing 相册 in the sheet starts the picker for a result.
        chooseInSheet("相册")
        assertNotNull(shadowOf(auth).nextStartedActivityForResult)
        // What the picker hands back for each card (request codes 111, 222, 333).
        val onResult = AuthenticationActivity::class.java
            .getDeclaredMethod("onActivityResult", Int::class.java, Int::class.java, Intent::class.java).apply { isAccessible = true }
        val cards = listOf(111, 222, 333).map { code ->
            val file = File.createTempFile("card", ".jpg").apply { writeBytes(ByteArray(80) { (it + code).toByte() }); deleteOnExit() }
            val picked = LocalMedia().apply { path = file.path; compressPath = file.path; isCompressed = true; mimeType = "image/jpeg" }
            // The picker's result is packed the same way the picture selector returns it.
            onResult.invoke(auth, code, Activity.RESULT_OK, PictureSelector.putIntentResult(arrayListOf(picked)))
            file
        }
        // Backing out of the picker keeps the card's picture.
        onResult.invoke(auth, 111, Activity.RESULT_CANCELED, null)
        // A picture gone by the time it is sent fails its upload: the screen says so and sends nothing.
        val back = cards[1].readBytes()
        // The second card's file is deleted after it was picked, so its upload fails at submit
        // time.
        cards[1].delete()
        tap(auth.findViewById(R.id.sub_btn))
        awaitToast("上传失败，请重试")
        assertEquals(View.GONE, auth.findViewById<View>(R.id.loading_image).visibility)
        // isReal stays "2" after the failed upload.
        assertEquals("2", locked { me.isReal })
        // The bytes are written back so the next submit can upload all three cards.
        cards[1].writeBytes(back)
        tap(auth.findViewById(R.id.sub_btn))
        awaitToast("实名认证成功")
        assertTrue(auth.isFinishing)
        val record = locked { assertEquals("1", me.isReal); social.realNames.getValue(me.id) }
        // Verification credits 20 points in total under the real_name event.
        assertEquals(20L, locked { wallet.events(me, "real_name").sumOf { it.points } })
        for (key in listOf(record.idCard, record.idCardBack, record.handIdCard)) {
            // Each stored key is fetched from the server's file URL and must return all 80 bytes
            // that were sent.
            assertEquals(80, URL(TestServer.server.filesUrl + key).readBytes().size)
        }

        val again = settings(main, my)
        tap(again.findViewById(R.id.setting_shiming))
        // A verified user gets a toast instead of the verification screen.
        awaitToast("你已实名认证")
    }

    @Test
    fun theCodeScreenOutlivesAnAvatarThatCannotBeLoaded() {
        val crashes = mutableListOf<Throwable>()
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        // Records uncaught exceptions from any thread instead of letting them end the run; the
        // finally block puts the previous handler back even if setup throws.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes.add(e) }
        try {
            val intent = Intent(app, ErWeiMaActivity::class.java)
                .putExtra("user_img", TestServer.start().filesUrl + "missing/head.png").putExtra("uid", "7")
            Robolectric.buildActivity(ErWeiMaActivity::class.java, intent).setup()
            // Gives the avatar load 1500 ms to fail before the recorded crashes are checked.
            Thread.sleep(1500)
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler)
        }
        // Comparing with an empty list shows any recorded exceptions in the failure message.
        assertEquals(listOf<Throwable>(), crashes)
    }

    @Test
    fun blacklistShowsTheUsersIBlocked() {
        val me = Accounts.user("拉黑者")
        val blocked = Accounts.user("被拉黑的人")
        // A block from me to the other user, recorded in the store before the tab opens.
        locked { videos.blocks.add(me.id to blocked.id) }
        val (main, my) = mine(me)
        val setting = settings(main, my)
        tap(setting.findViewById(R.id.setting_hei))
        val hei = Host.next(setting) as HeiActivity
        val list = hei.findViewById<RecyclerView>(R.id.recycler)
        assertEquals(listOf("被拉黑的人"), rows<HeiEntity.Data>(list, 1).map { it.user_name })
        // The row shows the same name that the list's data holds.
        assertEquals("被拉黑的人", text(row(list, 0), R.id.name))
    }
}
