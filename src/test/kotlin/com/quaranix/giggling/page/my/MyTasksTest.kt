/*
 * Tests the Me tab's 我的任务 screen, whose pager holds a published-tasks page (0) and an
 * accepted-tasks page (1), against the store from TestServer. task puts a task into the store in a
 * given status; myTasks logs in, opens the screen, switches to a page and waits for a row count;
 * act taps a row, checks the popup's button label, presses it and confirms the HintDialog that
 * follows. The tests run the taker's finish, the publisher's confirmation and payment, deletion
 * and payment of tasks, and the restore after recreation, and check both the label shown and the
 * store.
 */
package com.quaranix.giggling.page.my

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quaranix.giggling.R
import com.quaranix.giggling.dialog.HintDialog
import com.quaranix.giggling.entity.TaskListEntity
import com.quaranix.giggling.support.Accounts
import com.quaranix.giggling.support.Host
import com.quaranix.giggling.support.Host.idleUntil
import com.quaranix.giggling.support.TestServer
import com.quaranix.giggling.support.WalletScreens.awaitToast
import com.quaranix.giggling.support.WalletScreens.mine
import com.quaranix.giggling.support.WalletScreens.mineView
import com.quaranix.giggling.support.WalletScreens.row
import com.quaranix.giggling.support.WalletScreens.rows
import com.quaranix.giggling.support.WalletScreens.tap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubserver.Task
import stubserver.User

/** Job 64: my published and accepted tasks, and what each side does with them. */
@RunWith(RobolectricTestRunner::class)
class MyTasksTest {
    /**
     * The store the app's requests are answered from, so changes made here are seen by the
     * screens.
     */
    private val store = TestServer.start().store

    private fun task(publisher: User, title: String, status: String, taker: User? = null): Task = synchronized(store) {
        // The commission is 2000 cents, the amount paid to the taker and shown as 20.00. Status
        // and taker are set after creation, under the same lock.
        store.wallet.addTask(publisher, title, "详情", listOf(), "王五", "13700000000", 2000).also {
            it.status = status
            it.takerId = taker?.id
        }
    }

    /** The Me tab's "我的任务" as [user], and the list of tab [tab] (0 published, 1 accepted) once it shows [count] rows. */
    private fun myTasks(user: User, tab: Int, count: Int): Pair<MyTaskListActivity, RecyclerView> {
        Accounts.logIn(user)
        val main = mine()
        tap(main.mineView(R.id.task_btn))
        val screen = Host.next(main) as MyTaskListActivity
        // Setting currentItem brings up the page, and the page's fragment is then taken from the
        // adapter by the same index.
        screen.findViewById<androidx.viewpager.widget.ViewPager>(R.id.view_pager).currentItem = tab
        val list = (screen.sectionsAdapter.fragments[tab] as MyTaskFragment).requireView().findViewById<RecyclerView>(R.id.recycler)
        // Waits until the list holds exactly count rows, not just any rows.
        assertTrue(idleUntil { rows<TaskListEntity.Data>(list).size == count })
        return screen to list
    }

    /** Taps row [position], checks the popup's action label, taps it and confirms the question that follows. */
    private fun act(screen: MyTaskListActivity, list: RecyclerView, position: Int, label: String, confirm: Boolean = true) {
        tap(row(list, position))
        val button = screen.findViewById<TextView>(R.id.ok_btn)
        assertEquals(label, button.text.toString())
        tap(button)
        // The confirmation question is taken as the last HintDialog attached, the one this action
        // opened.
        if (confirm) tap(screen.supportFragmentManager.fragments.filterIsInstance<HintDialog>().last().requireView().findViewById(R.id.ok_btn))
    }

    private fun statusShown(list: RecyclerView, status: String) =
        idleUntil { row(list, 0).findViewById<TextView>(R.id.tv_style).text.toString() == status }

    @Test
    fun theTakerFinishesThePublisherConfirmsAndTheCommissionIsPaid() {
        val publisher = Accounts.user()
        val taker = Accounts.user()
        // Status "1" with a taker is shown to the taker as 任务进行中.
        val task = task(publisher, "发传单", "1", taker)

        val (accepted, takerList) = myTasks(taker, 1, 1)
        assertTrue(statusShown(takerList, "任务进行中"))
        act(accepted, takerList, 0, "完成订单")
        assertTrue(statusShown(takerList, "待确认"))
        // The taker's finish moves the task to "5" and shows 待确认.
        assertEquals("5", synchronized(store) { task.status })

        val (published, publisherList) = myTasks(publisher, 0, 1)
        act(published, publisherList, 0, "确认完成")
        assertTrue(statusShown(publisherList, "已完成"))
        synchronized(store) {
            assertEquals("4", task.status)
            // The publisher's confirmation sets status "4" and credits the whole 2000 cents, with
            // one record naming the task.
            assertEquals(2000L, taker.moneyCents)
            assertEquals(listOf("任务佣金：发传单"), store.wallet.records.filter { it.userId == taker.id }.map { it.des })
        }
    }

    @Test
    fun bothListsComeBackWhenMyTasksIsRecreated() {
        val publisher = Accounts.user()
        val open = task(publisher, "遛狗", "2")
        Accounts.logIn(publisher)
        val controller = Robolectric.buildActivity(MyTaskListActivity::class.java).setup()
        // After recreation the pager's fragments must be restored with their type kept, not
        // created again with no type.
        controller.recreate()
        val restored = controller.get().supportFragmentManager.fragments.filterIsInstance<MyTaskFragment>()
        assertEquals(listOf(0, 1), restored.map { it.type }.sorted())
        val published = restored.single { it.type == 0 }
        // The restored published page still loads and shows the open task.
        assertTrue(idleUntil { published.adapter.data.map { it.id } == listOf(open.id.toString()) })
    }

    @Test
    fun thePublisherDeletesAnOpenTaskAndPaysAnUnpaidOne() {
        val publisher = Accounts.user()
        val unpaid = task(publisher, "代购", "6")
        val open = task(publisher, "遛狗", "2")
        val (screen, list) = myTasks(publisher, 0, 2)

        // The open task was created second and is listed first, so deleting row 0 removes it and
        // leaves only the unpaid one.
        act(screen, list, 0, "删除任务")
        assertTrue(idleUntil { rows<TaskListEntity.Data>(list).map { it.id } == listOf(unpaid.id.toString()) })
        assertTrue(synchronized(store) { open.id !in store.wallet.tasks })

        // Paying opens a price dialog instead of a question, so there is nothing to confirm.
        act(screen, list, 0, "去支付", confirm = false)
        assertTrue(idleUntil { screen.findViewById<TextView>(R.id.dialog_price)?.text?.toString() == "20.00" })
        tap(screen.findViewById(R.id.dialog_btnPay))
        awaitToast("支付失败")
        // A failed payment leaves the task unpaid in status "6".
        assertEquals("6", synchronized(store) { unpaid.status })
    }
}
