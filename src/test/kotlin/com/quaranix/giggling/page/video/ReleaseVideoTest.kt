/*
 * Drives the video publish screen under Robolectric against the test server. Each test logs a
 * fresh user in, opens the screen from the home screen's publish sheet, and fills it through real
 * taps, gallery picks and popups before submitting. Gallery picks are answered by feeding
 * LocalMedia results back through the activity shadow. Label, unit and city choices go through the
 * real popups once their lists load. Results are checked both in the exact toast text and in the
 * server store, which is read only inside synchronized(store) because the server's threads change
 * it.
 */
package com.quaranix.giggling.page.video

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.tools.SPUtils
import com.quaranix.giggling.R
import com.quaranix.giggling.citypicker.CityPicker
import com.quaranix.giggling.citypicker.CityPickerDialogFragment
import com.quaranix.giggling.dialog.VideoDanWeiPopup
import com.quaranix.giggling.dialog.VideoLabelPopup
import com.quaranix.giggling.page.MainActivity
import com.quaranix.giggling.page.login.LoginActivity
import com.quaranix.giggling.support.Accounts
import com.quaranix.giggling.support.Host
import com.quaranix.giggling.support.Host.idleUntil
import com.quaranix.giggling.support.Screens.popup
import com.quaranix.giggling.support.Screens.row
import com.quaranix.giggling.support.Screens.sheet
import com.quaranix.giggling.support.Screens.tap
import com.quaranix.giggling.support.Screens.toast
import com.quaranix.giggling.support.TestServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.nio.file.Files
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ReleaseVideoTest {
    /**
     * The store of the server started here is where the tests check what actually reached the
     * server.
     */
    private val server = TestServer.start()
    private val store = server.store
    private val user = Accounts.user("publisher")

    /**
     * Each picked file holds exactly 3000 bytes, so a later size check on the server can confirm
     * that the upload arrived whole.
     */
    private fun file(suffix: String) = File.createTempFile("pick", suffix).apply { writeBytes(ByteArray(3000) { it.toByte() }) }

    /** Logged in, the home screen's publish button, "发布视频" on its sheet. */
    private fun open(city: String = ""): ReleaseVideoActivity {
        // An empty city leaves the screen without one, so submitting then asks for a city; the
        // missing-field test relies on this default.
        SPUtils.getInstance().put("city", city)
        Accounts.logIn(user)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Runs the main looper one second ahead so the home screen's queued start-up work has run
        // before the tap.
        Host.idle(Duration.ofSeconds(1))
        tap(main.findViewById(R.id.release))
        // Row 0 of the sheet is the video entry; Host.next builds whatever activity that started,
        // and the cast fails the test if it is not the publish screen.
        sheet(0)
        return Host.next(main) as ReleaseVideoActivity
    }

    private fun Activity.view(id: Int): View = findViewById(id)
    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /** Taps [view], "相册" on its sheet, and answers the gallery the screen opened with [files]. */
    private fun pick(a: Activity, view: View, requestCode: Int, vararg files: File) {
        // PictureSelector opens nothing within 800 ms of its last opening, which another test class may have made.
        Thread.sleep(maxOf(0L, lastPick + 850 - System.currentTimeMillis()))
        tap(view)
        // Row 1 is the album; lastPick is taken right after the tap, so the next pick's wait
        // counts from this opening.
        sheet(1)
        lastPick = System.currentTimeMillis()
        val started = shadowOf(a).nextStartedActivityForResult
        // The intent's text is the failure message, so a wrong request code shows which screen was
        // started instead.
        assertEquals(started.intent.toString(), requestCode, started.requestCode)
        val media = files.map { f -> LocalMedia().apply { path = f.path; realPath = f.path } }
        // The result goes back as RESULT_OK against the same intent, reaching the screen's
        // onActivityResult under that request code.
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, PictureSelector.putIntentResult(media))
    }

    /** Opens a label or unit popup with [opener], taps rows [rows] once loaded, and confirms. */
    private fun choose(a: Activity, opener: Int, vararg rows: Int) {
        tap(a.view(opener))
        // Only the label opener gets VideoLabelPopup; any other id is taken as the unit popup.
        val popup: View = if (opener == R.id.video_label) popup<VideoLabelPopup>(a) else popup<VideoDanWeiPopup>(a)
        val rv = popup.findViewById<RecyclerView>(R.id.recycler)
        // The rows come from the server; idleUntil gives up after 10 s, and the assert then fails
        // instead of tapping an empty list.
        assertTrue(idleUntil { (rv.adapter?.itemCount ?: 0) > 0 })
        // With no rows given, nothing is selected and OK confirms an empty choice, which the
        // missing-field test uses.
        for (r in rows) row(rv, r).performClick()
        tap(popup.findViewById(R.id.ok_btn))
    }

    private fun submitSays(a: Activity, msg: String) {
        tap(a.view(R.id.sub_btn))
        // No wait follows the tap, so msg must already be the latest toast when tap returns.
        assertEquals(msg, toast())
    }

    /** Everything a product video needs, with [oldPrice] as typed. */
    private fun fillProduct(a: ReleaseVideoActivity, oldPrice: String) {
        tap(a.view(R.id.type_goods))
        pick(a, a.view(R.id.video_parent), ReleaseVideoActivity.REQUEST_VIDEO, file(".mp4"))
        pick(a, a.view(R.id.cover_parent), ReleaseVideoActivity.REQUEST_COVER, file(".jpg"))
        a.type(R.id.et_title, "新米上市")
        // Label rows 2 and 7; the first test expects them back as the text "美食,好物" and as tag ids
        // "3,8".
        choose(a, R.id.video_label, 2, 7)
        a.type(R.id.et_good_title, "东北大米 5kg")
        a.type(R.id.et_old_price, oldPrice)
        a.type(R.id.et_now_price, "49.9")
        pick(a, row(a.findViewById(R.id.recycler), 0), ReleaseVideoActivity.REQUEST_GOODS, file(".jpg"), file(".jpg"))
        a.type(R.id.et_goods_hint, "今年的新米")
        // Unit row 1, which the first test expects stored as unit id "2".
        choose(a, R.id.video_danwei, 1)
        // Adds a second spec row to the single one the screen starts with, so rows 0 and 1 both
        // exist for the loop.
        tap(a.view(R.id.add_btn))
        // Each row gets a name, a price and a stock; the prices "0" and "45.5" are expected back
        // as "0.00" and "45.50".
        for ((i, spec) in listOf(listOf("5kg", "0", "30"), listOf("10kg", "45.5", "12")).withIndex()) {
            val r = row(a.findViewById(R.id.recycler_guige), i)
            r.findViewById<EditText>(R.id.tv_gui_name).setText(spec[0])
            r.findViewById<EditText>(R.id.tv_price).setText(spec[1])
            r.findViewById<EditText>(R.id.tv_kuchun).setText(spec[2])
        }
    }

    @Test
    fun productVideoIsUploadedAndPublishedFromThePublishSheet() {
        val release = open(city = "上海市")
        fillProduct(release, "59.90")
        assertEquals("美食,好物", release.findViewById<TextView>(R.id.video_label).text.toString())
        tap(release.view(R.id.sub_btn))
        // Finishing the screen is the sign of a successful publish; the wait covers the uploads
        // and the release request.
        assertTrue(idleUntil { release.isFinishing })
        assertEquals("发布成功", toast())

        val video = synchronized(store) { store.videos.byUser(user).single() }
        assertEquals(video, synchronized(store) { store.videos.visible(null).first() })
        // Type "2" is what the goods option sends, and the typed "49.9" is expected as "49.90" in
        // the goods check below.
        assertEquals(listOf("2", "新米上市", "3,8", 801, "上海市"), synchronized(store) { listOf(video.videoType, video.title, video.tagsId, video.araeId, video.cityName) })
        val goods = synchronized(store) { video.goods!! }
        assertTrue(synchronized(store) { goods in store.videos.allGoods() })
        assertEquals(listOf("东北大米 5kg", "59.90", "49.90", "今年的新米", "2"), synchronized(store) { listOf(goods.title, goods.oldPrice, goods.nowPrice, goods.descript, goods.unitId) })
        assertEquals(listOf("5kg 0.00 30", "10kg 45.50 12"), synchronized(store) { goods.specs.map { "${it.descript} ${it.price} ${it.stock}" } })
        // The video, its cover (named after it) and both product images are the files uploaded.
        synchronized(store) { assertEquals(video.url.removeSuffix(".mp4"), video.cover.removeSuffix(".jpg")) }
        // Every stored key resolves under filesDir to a file of the 3000 bytes that file() wrote.
        for (key in synchronized(store) { goods.imgs + video.url + video.cover }) assertEquals(3000L, Files.size(server.filesDir.resolve(key)))
        assertEquals(2, synchronized(store) { goods.imgs.size })
        // The points centre shows upload_video1 in its product-video row.
        assertEquals(10L, synchronized(store) { store.wallet.events(user, "upload_video1").sumOf { it.points } })
    }

    @Test
    fun eachMissingFieldIsToastedAndNothingIsSent() {
        val a = open()
        // The checks come in a fixed order; each fix below moves the toast on to the next missing
        // field.
        submitSays(a, "请选择视频")
        pick(a, a.view(R.id.video_parent), ReleaseVideoActivity.REQUEST_VIDEO, file(".mp4"))
        submitSays(a, "请输入视频标题")
        a.type(R.id.et_title, "晚霞")
        submitSays(a, "请选择视频标签")
        // Confirming the label popup with nothing chosen still counts as no label.
        choose(a, R.id.video_label)
        submitSays(a, "请选择视频标签")
        choose(a, R.id.video_label, 0)
        submitSays(a, "请选择城市")
        tap(a.view(R.id.video_city))
        // A zero duration drains only the tasks due now, which is enough for the city picker
        // fragment to be added.
        Host.idle(Duration.ZERO)
        val picker = a.supportFragmentManager.findFragmentByTag(CityPicker.TAG) as CityPickerDialogFragment
        val cities = picker.requireView().findViewById<RecyclerView>(R.id.cp_city_recyclerview)
        // Called only to get row 0 shown; its view is unused, and the tap goes to whichever
        // visible child reads 杭州.
        row(cities, 0)
        (0 until cities.childCount).map { cities.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.cp_list_item_name)?.text?.toString() == "杭州" }.performClick()
        assertEquals("杭州", a.findViewById<TextView>(R.id.video_city).text.toString())
        // No cover picked and no first frame to be read from the video.
        submitSays(a, "请选择视频封面")

        tap(a.view(R.id.type_goods))
        // Each pair is a submit followed by filling that field with "12"; field 0 stands for the
        // goods image, which the pick after the loop supplies.
        for ((field, msg) in listOf(
            R.id.et_good_title to "请输入商品标题", R.id.et_old_price to "请输入原价", R.id.et_now_price to "请输入现价", 0 to "请上传商品图片"
        )) {
            submitSays(a, msg)
            if (field != 0) a.type(field, "12")
        }
        pick(a, row(a.findViewById(R.id.recycler), 0), ReleaseVideoActivity.REQUEST_GOODS, file(".jpg"))
        submitSays(a, "请输入商品描述")
        a.type(R.id.et_goods_hint, "描述")
        submitSays(a, "请选择商品单位")
        choose(a, R.id.video_danwei, 0)
        submitSays(a, "规格参数不能为空")
        val specs = a.findViewById<RecyclerView>(R.id.recycler_guige)
        // Deleting the only spec row is refused, which shows that the form starts with exactly one
        // row.
        tap(row(specs, 0).findViewById(R.id.delete_btn))
        assertEquals("最少保留一个规格", toast())
        row(specs, 0).findViewById<EditText>(R.id.tv_gui_name).setText("大份")
        row(specs, 0).findViewById<EditText>(R.id.tv_price).setText("0")
        // A name and a price alone still fail, because the row's stock is left empty.
        submitSays(a, "规格参数不能为空")

        // Nothing was sent: the screen stays open, the user has no video, and no release records
        // the user's id.
        assertFalse(a.isFinishing)
        assertTrue(synchronized(store) { store.videos.byUser(user).isEmpty() })
        assertTrue(synchronized(store) { user.id !in store.releases.inserted.values })
    }

    @Test
    fun serverRefusalsAreToastedAndTheScreenStays() {
        val a = open(city = "杭州")
        // An original price of "0" passes the screen's own checks but is refused by the server.
        fillProduct(a, "0")
        tap(a.view(R.id.sub_btn))
        assertTrue(idleUntil { toast() == "原价不正确" })
        // A refusal keeps the screen and its form, so the same form is submitted again below.
        assertFalse(a.isFinishing)
        assertTrue(synchronized(store) { store.videos.byUser(user).isEmpty() })

        // With the login gone, the first token request is refused and the login screen opens.
        synchronized(store) { store.closeSessions(user) }
        tap(a.view(R.id.sub_btn))
        assertTrue(idleUntil { toast() == "登录已过期，请重新登录" })
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // Drains the application's started activities until one is the login screen;
        // generateSequence stops at the first null.
        assertTrue(generateSequence { app.nextStartedActivity }.any { it.component!!.className == LoginActivity::class.java.name })
        assertTrue(synchronized(store) { store.videos.byUser(user).isEmpty() })
    }

    companion object {
        /** The first pick waits as if one had just been made. */
        private var lastPick = System.currentTimeMillis()
    }
}
