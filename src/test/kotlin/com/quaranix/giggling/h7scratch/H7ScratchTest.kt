package com.quaranix.giggling.h7scratch

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.entity.LocalMedia
import com.quaranix.giggling.R
import com.quaranix.giggling.net.RetrofitClient
import com.quaranix.giggling.page.message.ChatActivity
import com.quaranix.giggling.page.my.PhotoViewActivity
import com.quaranix.giggling.page.my.ReportActivity
import com.quaranix.giggling.page.my.UserInfoActivity
import com.quaranix.giggling.page.my.UserInfoEditActivity
import com.quaranix.giggling.page.my.ErWeiMaActivity
import com.quaranix.giggling.page.video.ReleaseVideoActivity
import com.quaranix.giggling.store.PreferenceUtil
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class H7ScratchTest {
    lateinit var http: HttpServer
    val calls = CopyOnWriteArrayList<Pair<String, Map<String, String>>>()
    val answers = HashMap<String, String>()

    @Before
    fun start() {
        http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        http.createContext("/") { ex ->
            val path = ex.requestURI.path
            val body = String(ex.requestBody.readBytes())
            val fields = body.split("&").filter { it.contains("=") }.associate {
                val (k, v) = it.split("=", limit = 2); URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
            }
            calls.add(path to fields)
            val key = answers.keys.firstOrNull { path.endsWith(it) }
            val out = (if (key != null) answers[key]!! else """{"code":1,"msg":"ok","data":null}""").toByteArray()
            ex.responseHeaders.set("Content-Type", "application/json")
            ex.responseHeaders.set("X-Reqid", "abc")
            ex.sendResponseHeaders(200, out.size.toLong()); ex.responseBody.write(out); ex.close()
        }
        http.start()
        System.setProperty(RetrofitClient.URL_SETTING, "http://127.0.0.1:${http.address.port}/api/")
        System.setProperty("giggling.upload.url", "http://127.0.0.1:${http.address.port}/upload")
        PreferenceUtil.init(RuntimeEnvironment.getApplication() as com.quaranix.giggling.base.App)
    }

    @After
    fun stop() { http.stop(0); System.clearProperty("giggling.upload.url") }

    fun waitFor(ms: Long = 8000, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (cond()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out; calls=" + calls.map { it.first } + " toast=" + com.quaranix.giggling.utils.ToastUtil.showWord)
    }

    fun layout(rv: RecyclerView) { rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY)); rv.layout(0, 0, 1080, 1920) }

    @Test
    fun chat() {
        answers["get_chat_history"] = """{"code":1,"msg":"","data":{"data":[{"content":"hi","user_headerimg":"","user_id":"7","user_name":"Tom"},{"content":"yo","user_headerimg":"","user_id":"1","user_name":"Me"}],"count":"2"}}"""
        answers["send_to_msg"] = """{"code":1,"msg":"","data":{"user_header_img":"","user_id":"1","msg":"hello","msg_id":"9"}}"""
        answers["get_no_read_msg"] = """{"code":1,"msg":"","data":[{"content":"new","user_headerimg":"","user_id":"7","user_name":"Tom"}]}"""
        val intent = Intent(RuntimeEnvironment.getApplication(), ChatActivity::class.java).putExtra("from_user_id", "7").putExtra("user_img", "")
        val a = Robolectric.buildActivity(ChatActivity::class.java, intent).setup().get()
        waitFor { a.adapter.data.size == 2 }
        assertEquals("Tom", a.findViewById<TextView>(R.id.toolbarTitle).text.toString())
        val rv = a.findViewById<RecyclerView>(R.id.chat_rv); layout(rv)
        assertEquals(ChatActivity.ChatAdapter.THEIRS, rv.adapter!!.getItemViewType(0))
        assertEquals(ChatActivity.ChatAdapter.MINE, rv.adapter!!.getItemViewType(1))
        a.findViewById<EditText>(R.id.chat_edit).setText("hello")
        a.findViewById<View>(R.id.chat_send).performClick()
        waitFor { a.adapter.data.size == 3 }
        assertEquals("", a.findViewById<EditText>(R.id.chat_edit).text.toString())
        val send = calls.first { it.first.endsWith("send_to_msg") }.second
        assertEquals("7", send["to_user_id"]); assertEquals("hello", send["content"])
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS)
        waitFor { a.adapter.data.size == 4 }
        assertEquals("new", a.adapter.data[3].content)
        val hist = calls.first { it.first.endsWith("get_chat_history") }.second
        assertEquals(mapOf("app-key" to "asdaklsdfd", "to_user_id" to "7", "page" to "1", "page_size" to "20"), hist)
    }

    @Test
    fun report() {
        answers["get_report_class"] = """{"code":1,"msg":"","data":[{"id":"3","checked":false,"report_class":"色情"},{"id":"4","checked":false,"report_class":"暴力"}]}"""
        answers["report_video"] = """{"code":1,"msg":"举报成功","data":null}"""
        val intent = Intent(RuntimeEnvironment.getApplication(), ReportActivity::class.java).putExtra("user_id", "5").putExtra("video_id", "12")
        val a = Robolectric.buildActivity(ReportActivity::class.java, intent).setup().get()
        waitFor { a.adapter.data.size == 2 }
        a.findViewById<View>(R.id.report_submit).performClick()
        assertEquals("请选择举报理由", com.quaranix.giggling.utils.ToastUtil.showWord)
        val rv = a.findViewById<RecyclerView>(R.id.report_rv); layout(rv)
        rv.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        a.findViewById<View>(R.id.report_submit).performClick()
        waitFor { a.isFinishing }
        assertEquals(mapOf("app-key" to "asdaklsdfd", "report_type" to "1", "source_id" to "12", "report_classid" to "4"), calls.first { it.first.endsWith("report_video") }.second)
    }

    @Test
    fun userInfo() {
        answers["edit_user_info"] = """{"code":1,"msg":"","data":{"email":"a@b.c","id":"1","type":"1","user_age":"20","user_headerimg":"","user_name":"Me","user_sex":"男","user_sign":"sig","office_phone":"","qq_num":"","wx_num":"","web_url":"","address_url":"","phone":"13800000000"}}"""
        val intent = Intent(RuntimeEnvironment.getApplication(), UserInfoActivity::class.java).putExtra("type", "1").putExtra("uid", "1").putExtra("user_img", "")
        val a = Robolectric.buildActivity(UserInfoActivity::class.java, intent).setup().get()
        waitFor { a.adapter.data.isNotEmpty() }
        assertEquals(12, a.adapter.data.size)
        val rv = a.findViewById<RecyclerView>(R.id.info_rv); layout(rv)
        rv.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val edit = shadowOf(a).nextStartedActivity
        assertEquals(UserInfoEditActivity::class.java.name, edit.component!!.className)
        assertEquals("user_name", edit.getStringExtra("params")); assertEquals("Me", edit.getStringExtra("content"))
        Thread.sleep(600)
        rv.findViewHolderForAdapterPosition(11)!!.itemView.performClick()
        val qr = shadowOf(a).nextStartedActivity
        assertEquals(ErWeiMaActivity::class.java.name, qr.component!!.className)
        assertEquals("1", qr.getStringExtra("uid"))
        assertEquals(mapOf("app-key" to "asdaklsdfd", "type" to "1", "user_id" to "1"), calls.first().second)
        // other user, not a merchant: basic rows + QR
        val i2 = Intent(RuntimeEnvironment.getApplication(), UserInfoActivity::class.java).putExtra("type", "2").putExtra("userId", "9").putExtra("isShanfJia", false)
        val b = Robolectric.buildActivity(UserInfoActivity::class.java, i2).setup().get()
        waitFor { b.adapter.data.isNotEmpty() }
        assertEquals(5, b.adapter.data.size)
        com.blankj.rxbus.RxBus.getDefault().post("", com.quaranix.giggling.config.Global.REFRESH_MY)
        waitFor { calls.count { it.first.endsWith("edit_user_info") } >= 4 }
    }

    @Test
    fun photo() {
        answers["user_info"] = """{"code":1,"msg":"","data":{"my_follow":"","is_self":"1","user_info":{"user_headerimg":""}}}"""
        val a = Robolectric.buildActivity(PhotoViewActivity::class.java).setup().get()
        waitFor { calls.isNotEmpty() }
        a.findViewById<View>(R.id.photo_img).performClick()
        assertTrue(a.isFinishing)
    }

    @Test
    fun release() {
        answers["getVideLabel"] = """{"code":1,"msg":"","data":[]}"""
        answers["getVideoToken"] = """{"code":1,"msg":"","data":{"token":"t1","filename":"v1.mp4"}}"""
        answers["getSntToken"] = """{"code":1,"msg":"","data":{"token":"t2","filename":"c1.jpg"}}"""
        answers["getUserUploadToken"] = """{"code":1,"msg":"","data":{"token":"t3","filename":"g1.jpg"}}"""
        answers["user_upload_video"] = """{"code":1,"msg":"发布成功","data":null}"""
        answers["/upload"] = """{"code":"200","key":"k"}"""
        val a = Robolectric.buildActivity(ReleaseVideoActivity::class.java).setup().get()
        a.findViewById<View>(R.id.sub_btn).performClick()
        assertEquals("请选择视频", com.quaranix.giggling.utils.ToastUtil.showWord)
        val f = File.createTempFile("video", ".mp4").apply { writeBytes(ByteArray(100)) }
        val c = File.createTempFile("cover", ".jpg").apply { writeBytes(ByteArray(100)) }
        fun result(code: Int, path: String) {
            val m = LocalMedia(); m.path = path; m.realPath = path
            val d = Intent().putParcelableArrayListExtra(PictureConfig.EXTRA_RESULT_SELECTION, arrayListOf(m))
            val meth = ReleaseVideoActivity::class.java.getDeclaredMethod("onActivityResult", Int::class.java, Int::class.java, Intent::class.java)
            meth.isAccessible = true; meth.invoke(a, code, Activity.RESULT_OK, d)
        }
        result(ReleaseVideoActivity.REQUEST_VIDEO, f.absolutePath)
        result(ReleaseVideoActivity.REQUEST_COVER, c.absolutePath)
        a.findViewById<EditText>(R.id.et_title).setText("t")
        Thread.sleep(600); a.findViewById<View>(R.id.sub_btn).performClick()
        assertEquals("请选择视频标签", com.quaranix.giggling.utils.ToastUtil.showWord)
        a.tagsId = "1,2"; a.cityName = "上海"; a.araeId = "801"
        Thread.sleep(600); a.findViewById<View>(R.id.sub_btn).performClick()
        waitFor(15000) { a.isFinishing }
        println("H7 CALLS " + calls.map { it.first + " " + it.second })
    }
}
