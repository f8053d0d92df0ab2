/*
 * Drives the task hall and the publish-task form in Robolectric against a TestServer, and reads or
 * changes its store only while holding the store's lock. Hall tasks are seeded directly into
 * store.wallet, and every screen is reached from MainActivity through Host.next. publishForm walks
 * the form's checks in order, fills it in and answers the picture picker with two temporary files.
 * publishAndPay then submits the form, finds the one task the store gained and asserts on it. The
 * three form tests share that path and differ only in the payment outcome or in the pictures being
 * deleted before upload.
 */
package com.quaranix.giggling.page.home

import android.Manifest
import android.app.Activity
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.quaranix.giggling.R
import com.quaranix.giggling.base.BaseActivity
import com.quaranix.giggling.entity.TaskListEntity
import com.quaranix.giggling.page.MainActivity
import com.quaranix.giggling.support.Accounts
import com.quaranix.giggling.support.Host
import com.quaranix.giggling.support.Host.idleUntil
import com.quaranix.giggling.support.ShadowPayOrderPopup
import com.quaranix.giggling.support.TestServer
import com.quaranix.giggling.support.WalletScreens.awaitToast
import com.quaranix.giggling.support.WalletScreens.chooseInSheet
import com.quaranix.giggling.support.WalletScreens.row
import com.quaranix.giggling.support.WalletScreens.rows
import com.quaranix.giggling.support.WalletScreens.tap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubserver.Task
import stubserver.User
import java.io.File
import java.time.Duration

/** Jobs 62-63: the task hall with accepting a task, and publishing one with its commission paid. */
@RunWith(RobolectricTestRunner::class)
class TaskTest {
    /**
     * The server starts when the test object is constructed, so the init block below can already
     * read its host and port.
     */
    private val server = TestServer.start()
    private val store = server.store

    init {
        // Set during construction so it is in place before any test builds an activity that
        // uploads.
        System.setProperty(BaseActivity.UPLOAD_URL_PROPERTY, "http://${server.host}:${server.port}/upload")
    }

    /**
     * setup() takes the activity through create, start and resume, then Host idles 200 ms so its
     * first loads can land.
     */
    private fun main(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also {
        Host.idle(Duration.ofMillis(200))
    }

    /** A task [publisher] published and paid for. */
    private fun openTask(publisher: User, title: String): Task = synchronized(store) {
        // Price 1200 plus the paid call on its trade number make the task a paid, open one; the
        // lock keeps the server thread from touching the store meanwhile.
        store.wallet.addTask(publisher, title, "$title 的详情", listOf(), "张三", "13800000000", 1200).also {
            store.wallet.paid(it.tradeNo)
        }
    }

    @Test
    fun theHallListsOpenTasksAndAcceptingOneTakesIt() {
        val publisher = Accounts.user()
        // Gives the publisher an avatar path so the row's user_headerimg can be fetched below.
        synchronized(store) { publisher.headerImg = "video/head1.png" }
        val first = openTask(publisher, "发传单")
        val second = openTask(publisher, "拍视频")
        val me = Accounts.user()
        Accounts.logIn(me)
        val main = main()
        tap(main.findViewById(R.id.task_btn))
        val hall = Host.next(main) as TaskListActivity
        val list = hall.findViewById<RecyclerView>(R.id.recycler)
        // The list loads asynchronously, so this polls until at least the two seeded tasks are
        // shown.
        assertTrue(idleUntil { rows<TaskListEntity.Data>(list).size >= 2 })
        // The second task was added last and is expected first, so the hall lists the newest task
        // at row 0.
        assertEquals(second.id.toString(), rows<TaskListEntity.Data>(list)[0].id)
        // The publisher's avatar is a URL the row can load.
        assertTrue(java.net.URL(rows<TaskListEntity.Data>(list)[0].user_headerimg).readBytes().isNotEmpty())

        // Someone else takes the newest task first: the server refuses it and the row stays.
        synchronized(store) { second.status = "1" }
        // Row 0 is the second task, which the store already marks as taken with status "1", so the
        // server refuses it with the expected toast.
        tap(row(list, 0))
        tap(hall.findViewById(R.id.ok_btn))
        awaitToast("该任务已被接单")

        // Row 1 is the first task, still open, so this accept succeeds.
        tap(row(list, 1))
        tap(hall.findViewById(R.id.ok_btn))
        awaitToast("接单成功")
        // After the accept, the list reloads without the taken task.
        assertTrue(idleUntil { rows<TaskListEntity.Data>(list).none { it.id == first.id.toString() } })
        assertEquals("1", synchronized(store) { first.status })
        assertEquals(me.id, synchronized(store) { first.takerId })
    }

    /**
     * Fills an EditText by id on any activity; used to complete the form one field at a time.
     */
    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /** From the main screen's release button to a filled-in task form with two pictures picked. */
    private fun publishForm(): PublishTaskActivity {
        // Logs in a fresh account; granting storage permissions lets the picture picker open
        // without a prompt.
        Accounts.logIn()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        val main = main()
        tap(main.findViewById(R.id.release))
        chooseInSheet("发布任务")
        val publish = Host.next(main) as PublishTaskActivity
        val submit = publish.findViewById<View>(R.id.sub_btn)
        val fields = listOf(
            R.id.et_name to "李四", R.id.et_phone to "13900000000", R.id.et_title to "代取快递",
            R.id.et_price to "8.5", R.id.et_content to "小区门口取件送到楼上"
        )
        // The loop taps submit, expects the i-th toast, then fills the i-th field, so each tap
        // fails on the next missing input; the sixth check has no field (getOrNull returns null)
        // because it is satisfied by the pictures picked below.
        val checks = listOf("请输入联系人姓名", "请输入联系人电话", "请输入任务标题", "请输入任务佣金", "请输入任务详情", "请上传任务图片")
        for ((i, check) in checks.withIndex()) {
            tap(submit)
            awaitToast(check)
            fields.getOrNull(i)?.let { (id, text) -> publish.type(id, text) }
        }

        // Row 0 of the form's picture grid opens the sheet whose album option launches the picker.
        tap(row(publish.findViewById(R.id.recycler), 0))
        chooseInSheet("相册")
        // Two 64-byte temp files whose bytes are it*n, so the two uploads differ in content.
        val picked = (1..2).map { n ->
            val file = File.createTempFile("task$n", ".jpg").apply { writeBytes(ByteArray(64) { (it * n).toByte() }); deleteOnExit() }
            LocalMedia().apply { path = file.path; compressPath = file.path; isCompressed = true; mimeType = "image/jpeg" }
        }
        // The picker was started for a result; answering its intent with PictureSelector's result
        // hands the two media items back to the form.
        val request = shadowOf(publish).nextStartedActivityForResult
        shadowOf(publish).receiveResult(request.intent, Activity.RESULT_OK, PictureSelector.putIntentResult(picked))
        return publish
    }

    /**
     * Submits the form: the pictures are uploaded, the task published, and the payment sheet paid with
     * Alipay, whose answer the screen toasts as [toast] before it closes; the task is then in [status].
     */
    private fun publishAndPay(publish: PublishTaskActivity, toast: String, status: String) {
        // Snapshot of existing task keys, so the newly published task can be told apart with
        // single() below.
        val before = synchronized(store) { store.wallet.tasks.keys.toSet() }
        tap(publish.findViewById(R.id.sub_btn))
        // The pay button exists only once the uploads and the publish call have finished and the
        // payment sheet is shown.
        assertTrue(idleUntil { publish.findViewById<View>(R.id.dialog_btnPay) != null })
        val task = synchronized(store) { store.wallet.tasks.values.single { it.id !in before } }
        assertEquals("代取快递", task.title)
        // The price typed as "8.5" is stored as 850 cents.
        assertEquals(850L, task.cents)
        assertEquals(2, task.imgs.size)
        // Each stored image URL must serve back exactly the 64 bytes written to its temp file.
        task.imgs.forEach { assertEquals(64, java.net.URL(it).readBytes().size) }
        tap(publish.findViewById(R.id.dialog_btnPay))
        awaitToast(toast)
        assertTrue(publish.isFinishing)
        assertEquals(status, synchronized(store) { task.status })
    }

    @Test
    fun publishingChecksTheFormUploadsThePicturesAndAsksForTheCommission() {
        // With the real payment popup the payment fails, and the task is left in status "6".
        publishAndPay(publishForm(), "支付失败", "6")
    }

    @Test
    fun aFailedUploadSaysSoAndPublishesNothing() {
        val publish = publishForm()
        val before = synchronized(store) { store.wallet.tasks.size }
        // The picked pictures are gone by the time they are sent, so their upload fails with no answer.
        publish.imgLists.forEach { File(it.compressPath).delete() }
        tap(publish.findViewById(R.id.sub_btn))
        awaitToast("上传失败，请重试")
        // The loading image must be hidden again after the failure.
        assertEquals(View.GONE, publish.findViewById<View>(R.id.loading_image).visibility)
        assertEquals(before, synchronized(store) { store.wallet.tasks.size })
        // The form stays open so the user can retry.
        assertFalse(publish.isFinishing)
    }

    @Test
    @Config(shadows = [ShadowPayOrderPopup::class], instrumentedPackages = ["com.quaranix.giggling.dialog.PayOrderPopup"])
    fun aPaidTaskOpensInTheHall() {
        publishAndPay(publishForm(), "支付成功", "2")
    }
}
