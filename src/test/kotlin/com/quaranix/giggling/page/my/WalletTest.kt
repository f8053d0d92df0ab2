/*
 * Checks the wallet flow opened from the Me tab's user menu: the balance and the two record lists,
 * their return after recreation, the company-account case, binding Alipay and withdrawing. `user`
 * seeds a logged-in user's balance in cents and bound Alipay id under the store's lock, and
 * `account` opens the account screen. Its two fragments hold withdrawals (index 0) and income
 * (index 1). Amounts are kept in cents on the server and shown in yuan with two decimals.
 */
package com.quaranix.giggling.page.my

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quaranix.giggling.R
import com.quaranix.giggling.dialog.HintDialog
import com.quaranix.giggling.entity.UserInMoneyEntity
import com.quaranix.giggling.support.Accounts
import com.quaranix.giggling.support.Alipay
import com.quaranix.giggling.support.Host
import com.quaranix.giggling.support.Host.idleUntil
import com.quaranix.giggling.support.ShadowMyUtils
import com.quaranix.giggling.support.TestServer
import com.quaranix.giggling.support.WalletScreens.awaitToast
import com.quaranix.giggling.support.WalletScreens.mine
import com.quaranix.giggling.support.WalletScreens.mineView
import com.quaranix.giggling.support.WalletScreens.rowText
import com.quaranix.giggling.support.WalletScreens.rows
import com.quaranix.giggling.support.WalletScreens.tap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubserver.User

/** Jobs 58-60: bind Alipay, the balance with withdrawals and income, withdrawing. */
@RunWith(RobolectricTestRunner::class)
class WalletTest {
    /**
     * The server is started when the test class is built. Its store is the lock for every field
     * read or write.
     */
    private val store = TestServer.start().store

    /**
     * An empty `aliUserId` means no Alipay account is bound. The seeding must happen before
     * `logIn`, so the screens read the seeded values.
     */
    private fun user(cents: Long, aliUserId: String = ""): User = Accounts.user().also {
        synchronized(store) {
            it.moneyCents = cents
            it.aliUserId = aliUserId
        }
        Accounts.logIn(it)
    }

    /** The Me tab's "账户" entry (row 3 of its user menu), as a user taps it. */
    private fun account(): MyAccountActivity {
        val main = mine()
        val menu = main.mineView<RecyclerView>(R.id.recycler_user)
        tap(menu.findViewHolderForAdapterPosition(3)!!.itemView)
        main.supportFragmentManager.fragments.filterIsInstance<HintDialog>().firstOrNull()?.let {
            tap(it.requireView().findViewById(R.id.ok_btn))
        }
        return Host.next(main) as MyAccountActivity
    }

    /**
     * Fragment 0 is the withdrawals list. Fragment 1, the income list, is added once the right tab
     * is tapped.
     */
    private fun MyAccountActivity.list(index: Int): RecyclerView =
        supportFragmentManager.fragments[index].requireView().findViewById(R.id.recycler)

    @Test
    fun accountShowsTheBalanceWithdrawalsAndIncome() {
        val me = user(1250)
        synchronized(store) {
            // Type "1" records a withdrawal and type "2" records income. Each sorts into its own
            // list.
            store.wallet.record(me, "1", 300, "提现到支付宝")
            store.wallet.record(me, "2", 1550, "任务佣金：发传单")
        }
        val account = account()
        assertTrue(idleUntil { rows<UserInMoneyEntity.Data>(account.list(0)).isNotEmpty() })
        assertEquals("12.50", account.findViewById<TextView>(R.id.price).text.toString())
        assertEquals("提现到支付宝", rowText(account.list(0), 0, R.id.item_time_name))
        // 300 cents is shown as a withdrawal of "-3.00". Below, 1550 cents of income is shown as
        // "+15.50".
        assertEquals("-3.00", rowText(account.list(0), 0, R.id.item_price))
        tap(account.findViewById(R.id.rb_right))
        assertTrue(idleUntil { rows<UserInMoneyEntity.Data>(account.list(1)).isNotEmpty() })
        assertEquals(listOf("+15.50"), rows<UserInMoneyEntity.Data>(account.list(1)).map { it.money })
    }

    @Test
    fun bothListsComeBackWhenTheAccountScreenIsRecreated() {
        val me = user(1250)
        synchronized(store) { store.wallet.record(me, "1", 300, "提现到支付宝") }
        // A separate instance is built from the same intent, so recreating it does not disturb the
        // screen opened from the menu.
        val controller = Robolectric.buildActivity(MyAccountActivity::class.java, account().intent).setup()
        tap(controller.get().findViewById(R.id.rb_right))
        controller.recreate()
        val restored = controller.get().supportFragmentManager.fragments
        val withdrawals = restored.filterIsInstance<WithdrawalsRecordFragment>().first()
        val income = restored.filterIsInstance<IncomeRecordFragment>().first()
        // Both recreated fragments keep the type "0" they were made with, and the withdrawals list
        // reloads its one record.
        assertEquals(listOf("0", "0"), listOf(withdrawals.type, income.type))
        assertTrue(idleUntil { rows<UserInMoneyEntity.Data>(withdrawals.requireView().findViewById(R.id.recycler)).size == 1 })
        assertEquals("提现到支付宝", rows<UserInMoneyEntity.Data>(withdrawals.requireView().findViewById(R.id.recycler))[0].des)
    }

    @Test
    fun companyAccountListsTheCompanyRecordsOnly() {
        val me = user(500)
        synchronized(store) {
            // Identity "3" with a company id makes this a company account. Its list shows only
            // records tagged with that company id.
            me.identity = "3"
            me.companyId = "c${me.id}"
            store.wallet.record(me, "2", 8800, "商品货款", "D1", me.companyId)
            store.wallet.record(me, "1", 100, "提现到支付宝")
        }
        val account = account()
        assertTrue(idleUntil { rows<UserInMoneyEntity.Data>(account.list(0)).isNotEmpty() })
        assertEquals(listOf("商品货款"), rows<UserInMoneyEntity.Data>(account.list(0)).map { it.des })
        assertEquals(View.GONE, account.findViewById<View>(R.id.btn_submit).visibility)
        tap(account.findViewById(R.id.rb_right))
        awaitToast("请去公司公账查看")
        // The income tab is refused with a toast and no second fragment is added.
        assertEquals(1, account.supportFragmentManager.fragments.size)
    }

    @Test
    @Config(shadows = [ShadowMyUtils::class], instrumentedPackages = ["com.quaranix.giggling.utils.MyUtils"])
    fun bindingAlipayAuthorisesThenOpensWithdrawal() {
        val other = user(0, "2088000000000777")
        val me = user(2000)
        val account = account()
        val submit = account.findViewById<View>(R.id.btn_submit)

        // An Alipay account bound to someone else is refused, and nothing is bound.
        Alipay.userId = synchronized(store) { other.aliUserId }
        tap(submit)
        awaitToast("该支付宝账号已绑定其他用户")
        assertEquals("", synchronized(store) { me.aliUserId })

        // A 16-character id made from the last three digits of the user id. For id 42 it is
        // "208800000000042" padded to "2088000000000420".
        Alipay.userId = "2088000000000${me.id % 1000}".padEnd(16, '0')
        tap(submit)
        awaitToast("绑定成功")
        assertEquals(Alipay.userId, synchronized(store) { me.aliUserId })
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // Drains the queue of started activities, so the activity read after the next tap is the
        // withdrawal screen.
        while (app.nextStartedActivity != null) continue
        tap(submit)
        // Once Alipay is bound, the submit button opens withdrawal and passes the balance: 2000
        // cents as "20.00".
        assertEquals("20.00", (Host.next(account) as TiXianActivity).intent.getStringExtra("money"))
    }

    @Test
    fun withdrawChecksTheAmountThenPaysOutToAlipay() {
        val me = user(1250, "2088000000000123")
        val account = account()
        // The balance label is filled asynchronously. Waiting for "12.50" makes sure the
        // withdrawal screen gets the amount.
        assertTrue(idleUntil { account.findViewById<TextView>(R.id.price).text.toString() == "12.50" })
        tap(account.findViewById(R.id.btn_submit))
        val tiXian = Host.next(account) as TiXianActivity
        val amount = tiXian.findViewById<EditText>(R.id.editText_tx_money)
        val submit = tiXian.findViewById<View>(R.id.btnSubmit)

        tap(submit)
        awaitToast("请输入提现金额")
        // The hint label updates while typing: 0.05 is below the minimum, and 12.51 is one cent
        // above the 12.50 balance. Each check is repeated by a toast on submit.
        amount.setText("0.05")
        assertEquals("低于最低提现金额", tiXian.findViewById<TextView>(R.id.can_use_money).text.toString())
        tap(submit)
        awaitToast("低于最低提现额")
        amount.setText("12.51")
        assertEquals("提现金额超过可用余额", tiXian.findViewById<TextView>(R.id.can_use_money).text.toString())
        tap(submit)
        awaitToast("账户余额不足")

        // The server pays out only to a bound Alipay account.
        tap(tiXian.findViewById(R.id.all_tx))
        assertEquals("12.50", amount.text.toString())
        // Clearing the binding in the store only, after the screen opened, shows that the server
        // makes the bound-account check itself.
        synchronized(store) { me.aliUserId = "" }
        tap(submit)
        awaitToast("请先绑定支付宝")
        synchronized(store) { me.aliUserId = "2088000000000123" }
        tap(submit)
        awaitToast("提现成功，12.50元已转入支付宝")
        assertTrue(tiXian.isFinishing)
        // The whole 1250-cent balance is paid out, leaving 0 and a single 1250-cent record for
        // this user.
        assertEquals(0L, synchronized(store) { me.moneyCents })
        assertEquals(listOf(1250L), synchronized(store) { store.wallet.records.filter { it.userId == me.id }.map { it.cents } })
    }
}
