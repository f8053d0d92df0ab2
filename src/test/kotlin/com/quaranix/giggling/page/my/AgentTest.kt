/*
 * Tests the agent flow from the Me tab: applying to a merchant found through
 * SearchBusinessActivity and opened in OtherMyActivity, the checks that stop an applicant, and the
 * agent panel's stores, orders and commission log. The Merchants helpers provide company to create
 * a merchant with goods, meTab to open the Me tab as a user, answer to accept a prompt, and rows,
 * tapRow and toast for lists and messages. Store state is read and written inside
 * synchronized(store), and approved links are made directly with applyAgent and check.
 */
package com.quaranix.giggling.page.my

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quaranix.giggling.R
import com.quaranix.giggling.page.order.MyOrderActivity
import com.quaranix.giggling.page.order.MyOrderFragment
import com.quaranix.giggling.support.Accounts
import com.quaranix.giggling.support.Host.idleUntil
import com.quaranix.giggling.support.Host.next
import com.quaranix.giggling.support.Merchants.answer
import com.quaranix.giggling.support.Merchants.company
import com.quaranix.giggling.support.Merchants.meTab
import com.quaranix.giggling.support.Merchants.order
import com.quaranix.giggling.support.Merchants.rows
import com.quaranix.giggling.support.Merchants.store
import com.quaranix.giggling.support.Merchants.tapRow
import com.quaranix.giggling.support.Merchants.toast
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.User

/** Becoming a merchant's agent ("成为代理" in the Me tab) and the agent centre (the Me tab's agent panel). */
@RunWith(RobolectricTestRunner::class)
class AgentTest {

    /**
     * By default the applicant is marked real-name verified and given an Alipay user id; either
     * can be left off to test the matching refusal.
     */
    private fun applicant(real: Boolean = true, alipay: Boolean = true): User = synchronized(store) {
        Accounts.user("agent").also {
            if (real) it.isReal = "1"
            if (alipay) it.aliUserId = "2088000000000003"
        }
    }

    /** The store's profile, reached as the user does: 成为代理, the store search, a result. */
    private fun storeProfile(user: User, boss: User): OtherMyActivity {
        // Each step needs the one before: the Me tab's agent entry shows a prompt, answering it
        // starts the search, the typed company name must give exactly one result, and that row
        // opens the profile.
        val me = meTab(user)
        me.requireView().findViewById<View>(R.id.user_daili).performClick()
        answer(me.requireActivity())
        val search = next(me.requireActivity()) as SearchBusinessActivity
        search.findViewById<EditText>(R.id.search_keywords).setText(synchronized(store) { boss.companyName })
        search.findViewById<View>(R.id.search_btn_search).performClick()
        val list = search.findViewById<RecyclerView>(R.id.recycler)
        assertTrue(idleUntil { rows(list) == 1 })
        tapRow(list, 0)
        val profile = next(search) as OtherMyActivity
        // The profile is ready once is_real has loaded and the apply button is shown.
        assertTrue(idleUntil { profile.is_real.isNotEmpty() && profile.findViewById<View>(R.id.user_Administration).isShown })
        return profile
    }

    @Test
    fun aVerifiedUserAppliesToAStoreFoundBySearch() {
        val (boss, _) = company("云岭茶庄")
        val user = applicant()
        val profile = storeProfile(user, boss)
        val apply = profile.findViewById<View>(R.id.user_Administration)
        // The first application stores a link with status "1" and shows the success toast.
        apply.performClick()
        answer(profile)
        toast("申请成功，请等待商家审核")
        val link = synchronized(store) { store.merchants.link(user.id, boss.id)!! }
        assertEquals("1", synchronized(store) { link.status })

        // Waiting past half a second lets the second click through the click throttle; applying
        // again gives the already-submitted toast.
        Thread.sleep(510)
        apply.performClick()
        answer(profile)
        toast("已提交申请，请等待审核")
    }

    @Test
    fun theApplicationWaitsForRealNameAndAlipay() {
        val (boss, _) = company("滇红茶行")
        val unverified = applicant(real = false)
        val profile = storeProfile(unverified, boss)
        // Without real-name verification, confirming the prompt starts AuthenticationActivity
        // instead.
        profile.findViewById<View>(R.id.user_Administration).performClick()
        answer(profile)
        assertEquals(AuthenticationActivity::class.java.name, shadowOf(profile).nextStartedActivity.component!!.className)

        val unbound = applicant(alipay = false)
        val me = meTab(unbound)
        me.requireView().findViewById<View>(R.id.user_daili).performClick()
        answer(me.requireActivity())
        // Drains every activity started so far, stopping at null; none may be the search, and
        // neither refused applicant may have a link in the store.
        val started = generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }
        assertTrue(started.none { it.component?.className == SearchBusinessActivity::class.java.name })
        assertTrue(synchronized(store) { store.merchants.links.values.none { it.agentId == unbound.id || it.agentId == unverified.id } })
    }

    @Test
    fun anAgentSeesItsStoresTheirOrdersAndItsCommissions() {
        val (boss, goods) = company("普洱茶坊")
        val agent = applicant()
        // The agent is linked and approved before any screen opens; two orders on the merchant's
        // goods are then placed, at status "4" and "1".
        synchronized(store) { store.merchants.check(store.merchants.applyAgent(agent, boss.id), "2", "10") }
        val received = order(goods, "4")
        order(goods, "1")
        val me = meTab(agent)
        assertTrue(me.requireView().findViewById<View>(R.id.daili_p).isShown)
        val panel = me.requireView().findViewById<RecyclerView>(R.id.recycler_daili)

        // Panel rows are used by index: 0 opens the agent's stores, 1 the orders and 3 the
        // commission log.
        tapRow(panel, 0)
        val stores = next(me.requireActivity()).findViewById<RecyclerView>(R.id.recycler)
        assertTrue(idleUntil { rows(stores) == 1 })
        assertEquals(synchronized(store) { boss.companyName }, stores.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.cop_name).text)

        tapRow(panel, 1)
        val orders = next(me.requireActivity()) as MyOrderActivity
        val all = orders.supportFragmentManager.fragments.filterIsInstance<MyOrderFragment>().first { it.postion == 0 }
        val list = all.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        assertTrue(idleUntil { rows(list) == 2 })
        // Both orders are listed, and the agent gets no right action button on them.
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.ordernext_btn_right).visibility)

        tapRow(panel, 3)
        val log = next(me.requireActivity()).findViewById<RecyclerView>(R.id.recycler)
        // Only one commission entry appears, tied to the status "4" order, with the amount 19.80.
        assertTrue(idleUntil { rows(log) == 1 })
        val row = log.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("19.80", row.findViewById<TextView>(R.id.price_tv).text)
        assertEquals("订单号:${received.orderNum}", row.findViewById<TextView>(R.id.order_num).text)
    }
}
