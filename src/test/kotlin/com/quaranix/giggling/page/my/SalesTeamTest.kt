/*
 * Drives the Me tab's enterprise panel through a company boss managing salespeople and a
 * salesperson reviewing agent applications, checking each screen's toasts and rows against the
 * stub server's store. The helpers `salesperson` and `applicant` seed the store under its lock
 * before any screen opens. `management` then opens row 3 of the enterprise panel, which leads to a
 * different screen depending on who is logged in. `list` waits until a RecyclerView shows an exact
 * number of rows, and `text` reads a field of one row. Each store read or write holds the store's
 * lock, because the server changes the same objects.
 */
package com.quaranix.giggling.page.my

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quaranix.giggling.R
import com.quaranix.giggling.support.Accounts
import com.quaranix.giggling.support.Host
import com.quaranix.giggling.support.Host.idleUntil
import com.quaranix.giggling.support.Host.next
import com.quaranix.giggling.support.Merchants.answer
import com.quaranix.giggling.support.Merchants.company
import com.quaranix.giggling.support.Merchants.meTab
import com.quaranix.giggling.support.Merchants.pickPhoto
import com.quaranix.giggling.support.Merchants.rows
import com.quaranix.giggling.support.Merchants.store
import com.quaranix.giggling.support.Merchants.tapRow
import com.quaranix.giggling.support.Merchants.lastToast
import com.quaranix.giggling.support.Merchants.toast
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.AgentLink
import stubserver.RealName
import stubserver.User

/** A company's salespeople and the agents who apply to a salesperson: "代理管理" in the Me tab's enterprise panel. */
@RunWith(RobolectricTestRunner::class)
class SalesTeamTest {

    /**
     * Row 3 of the enterprise panel opens the salespeople list for a boss and the agent audit for
     * a salesperson, so callers cast the result.
     */
    private fun management(user: User): Activity {
        val me = meTab(user)
        tapRow(me.requireView().findViewById(R.id.recycler_qiye), 3)
        return next(me.requireActivity())
    }

    /**
     * Blocks until exactly `count` rows are shown and fails otherwise, so later reads by position
     * hit laid-out rows.
     */
    private fun list(activity: Activity, count: Int) = activity.findViewById<RecyclerView>(R.id.recycler).also { list ->
        assertTrue(idleUntil { rows(list) == count })
    }

    /**
     * Returns null when the row at that position has no view holder yet, for example when it is
     * not laid out.
     */
    private fun text(list: RecyclerView, position: Int, id: Int) =
        list.findViewHolderForAdapterPosition(position)?.itemView?.findViewById<TextView>(id)?.text?.toString()

    /**
     * The half-second wait lets a repeated click on the same control pass its click throttle. The
     * plain `performClick` calls elsewhere are first clicks, or clicks on other controls.
     */
    private fun tap(view: View) {
        Thread.sleep(510)
        view.performClick()
    }

    /** Enters [rate] in the commission popup opened by [open] and confirms. */
    private fun rate(activity: Activity, open: () -> Unit, rate: String) {
        open()
        activity.findViewById<EditText>(R.id.editText_bilie).setText(rate)
        activity.findViewById<View>(R.id.yes).performClick()
    }

    /** A salesperson of [boss]'s company. */
    private fun salesperson(boss: User, rate: String = "10"): User = synchronized(store) {
        Accounts.user("sales").also { store.merchants.addSale(boss, it, rate, "other/a.jpg", "other/b.jpg") }
    }

    /**
     * The applicant is marked as really named and given an Alipay id before applying. The returned
     * link is what the audit screen approves, refuses or revokes.
     */
    private fun applicant(storeUser: User, name: String): AgentLink = synchronized(store) {
        val agent = Accounts.user(name)
        agent.isReal = "1"
        agent.aliUserId = "2088"
        store.merchants.applyAgent(agent, storeUser.id)
    }

    @Test
    fun aCompanyAddsAUserAsSalespersonWithIdPhotosAndRate() {
        val (boss, _) = company()
        val candidate = Accounts.user("小王")
        val team = management(boss) as PersonInChargeListActivity
        list(team, 0)
        team.findViewById<View>(R.id.button).performClick()
        val search = next(team) as AddPersoinListActivity
        search.findViewById<EditText>(R.id.search_keywords).setText(candidate.phone)
        search.findViewById<View>(R.id.search_btn_search).performClick()
        tapRow(list(search, 1), 0, R.id.item_btn)
        val form = next(search) as AddPersoinActivity
        // The form is prefilled with the chosen user's number from the search result.
        assertEquals(candidate.mtNumber, form.findViewById<EditText>(R.id.Certification_FaRenName).text.toString())

        val add = form.findViewById<View>(R.id.button)
        val messages = listOf("请上传身份证正面", "请上传身份证反面", "设置提成比列")
        val labels = listOf(R.id.Certification_FaRenIdCard01Tv, R.id.Certification_FaRenIdCard02Tv)
        // Each tap on add reports the first missing field. After the first two messages the
        // matching ID photo is uploaded. The third message has no label (`getOrNull` gives null),
        // so the loop ends with only the rate missing.
        for ((i, message) in messages.withIndex()) {
            tap(add)
            assertEquals(message, lastToast())
            labels.getOrNull(i)?.let { id ->
                pickPhoto(form, form.findViewById(id))
                assertTrue(idleUntil { form.findViewById<TextView>(id).text == "已上传" })
            }
        }
        // 120 is outside 0..100 and is refused. 12.5 is then accepted, so decimal rates pass.
        form.findViewById<EditText>(R.id.Certification_FaRenIDCarde).setText("120")
        tap(add)
        toast("提成比例应在0到100之间")
        form.findViewById<EditText>(R.id.Certification_FaRenIDCarde).setText("12.5")
        tap(add)
        toast("添加成功")
        assertTrue(form.isFinishing)
        // Adding sets the user's identity to "4" and copies the boss's company name.
        synchronized(store) { assertEquals("4" to boss.companyName, candidate.identity to candidate.companyName) }
        assertTrue(synchronized(store) { store.merchants.sales.getValue(candidate.id).idCard.startsWith("other/") })

        // Results are handed back by hand, form to search and search to team. Search passes
        // RESULT_OK up, and the team list then reloads with the new row.
        shadowOf(search).receiveResult(form.intent, shadowOf(form).resultCode, null)
        assertEquals(Activity.RESULT_OK, shadowOf(search).resultCode)
        shadowOf(team).receiveResult(search.intent, Activity.RESULT_OK, null)
        val rows = list(team, 1)
        assertEquals("提成比列:12.5%", text(rows, 0, R.id.bilie_text))
    }

    @Test
    fun salespeopleHaveTheirRateChangedOrAreRemoved() {
        val (boss, _) = company()
        val sales = salesperson(boss)
        val team = management(boss) as PersonInChargeListActivity
        val rows = list(team, 1)
        val row = rows.findViewHolderForAdapterPosition(0)!!.itemView
        val edit = row.findViewById<View>(R.id.item_btn_2)
        // An empty rate is refused before any request. The popup is then closed with `cansule`, so
        // the next edit reopens it.
        rate(team, { edit.performClick() }, "")
        assertEquals("提成比列不能为空", lastToast())
        team.findViewById<View>(R.id.cansule).performClick()
        // A single space is not empty, so it gets the format message instead.
        rate(team, { tap(edit) }, " ")
        toast("提成比例格式不正确")
        rate(team, { tap(edit) }, "20")
        toast("修改成功")
        // The store keeps the rate as the string entered.
        assertEquals("20", synchronized(store) { store.merchants.sales.getValue(sales.id).tiChen })
        assertTrue(idleUntil { text(rows, 0, R.id.bilie_text) == "提成比列:20%" })

        // Tapping the row body, not a button, starts the agent audit for that salesperson. Their
        // id is passed as a string extra.
        row.performClick()
        val audit = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(AgencyAuditActivity::class.java.name, audit.component!!.className)
        assertEquals(sales.id.toString(), audit.getStringExtra("user_id"))

        // Removal needs the confirmation that `answer` gives. Afterwards the user leaves the sales
        // list and their identity goes back to "1".
        row.findViewById<View>(R.id.item_btn).performClick()
        answer(team)
        assertTrue(idleUntil { rows(rows) == 0 })
        assertFalse(synchronized(store) { sales.id in store.merchants.sales })
        assertEquals("1", synchronized(store) { sales.identity })
    }

    @Test
    fun twoRemovalsConfirmedBeforeEitherIsAnsweredRemoveThoseTwo() {
        val (boss, _) = company()
        repeat(3) { salesperson(boss) }
        val team = management(boss) as PersonInChargeListActivity
        val rows = list(team, 3)
        // The user ids in display order before any removal. Removing positions 0 and 1 must leave
        // only the third.
        val shown = team.adapter.data.map { it.user_id }
        Host.inOrder {
            for (position in 0..1) {
                rows.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.item_btn).performClick()
                answer(team)
            }
        }
        assertTrue(idleUntil { rows(rows) == 1 })
        assertEquals(shown.drop(2), team.adapter.data.map { it.user_id })
    }

    /**
     * Seeds two applicants, of whom only the first has real-name photos, then approves, re-rates
     * and previews the first, refuses the second and finally revokes the first.
     */
    @Test
    fun aSalespersonApprovesRatesAndRevokesOneAgentAndRefusesAnother() {
        val (boss, _) = company()
        val sales = salesperson(boss)
        val first = applicant(sales, "甲")
        val second = applicant(sales, "乙")
        synchronized(store) { store.social.realNames[first.agentId] = RealName(first.agentId, "other/f.jpg", "other/b.jpg", "other/h.jpg") }
        val audit = management(sales) as AgencyAuditActivity
        val rows = list(audit, 2)
        // The later applicant is at position 0, so the first applicant's row is position 1.
        assertEquals("乙申请成为你代理", text(rows, 0, R.id.name))

        tapRow(rows, 1, R.id.item_btn_yes)
        answer(audit)
        assertTrue(idleUntil { text(rows, 1, R.id.statue) == "已通过" })
        // Approval sets status "2", sets `perOfCom` to "1", makes the agent's identity "2" and
        // records 50 points of "agent" events.
        assertEquals("2" to "1", synchronized(store) { first.status to first.perOfCom })
        assertEquals("2", synchronized(store) { store.users.getValue(first.agentId).identity })
        assertEquals(50L, synchronized(store) { store.wallet.events(store.users.getValue(first.agentId), "agent").sumOf { it.points } })

        rate(audit, { tapRow(rows, 1, R.id.item_btn) }, "15")
        // An agent's rate is shown without a percent sign, unlike a salesperson's.
        assertTrue(idleUntil { text(rows, 1, R.id.tc_text) == "提成比列:15" })
        tapRow(rows, 1, R.id.chakan_yes)
        // The preview opens only because real-name photos were stored for this agent.
        assertTrue(idleUntil { shadowOf(audit).peekNextStartedActivity()?.component?.className?.contains("Preview") == true })

        tapRow(rows, 0, R.id.item_btn_no)
        answer(audit)
        assertTrue(idleUntil { text(rows, 0, R.id.statue) == "已拒绝" })
        // Refusal stores status "3". The row stays in the list with its refused label.
        assertEquals("3", synchronized(store) { second.status })

        tapRow(rows, 1, R.id.item_btn_2)
        answer(audit)
        // Revoking drops the link from the store and the row from the list, and returns the
        // agent's identity to "1".
        assertTrue(idleUntil { rows(rows) == 1 })
        assertFalse(synchronized(store) { first.id in store.merchants.links })
        assertEquals("1", synchronized(store) { store.users.getValue(first.agentId).identity })
    }

    @Test
    fun theReviewRefusesWhatIsGoneOrAlreadyHandled() {
        val (boss, _) = company()
        val sales = salesperson(boss)
        val link = applicant(sales, "丙")
        val audit = management(sales) as AgencyAuditActivity
        val rows = list(audit, 1)
        // With no real-name record stored, viewing the photos is refused on the spot.
        tapRow(rows, 0, R.id.chakan_no)
        toast("该用户没有实名照片")
        // The application is marked refused in the store behind the screen's back. Approving the
        // row the screen still shows then gets the already-handled answer and grants nothing.
        synchronized(store) { store.merchants.check(link, "3", "") }
        tapRow(rows, 0, R.id.item_btn_yes)
        answer(audit)
        toast("该申请已处理")
        assertEquals("1", synchronized(store) { store.users.getValue(link.agentId).identity })
    }
}
