/*
 * Checks the points centre reached from the Me tab: what it shows before and after a daily
 * check-in, its rules and history pages, the empty invite-code check, and a task shortcut that
 * returns to the home tab. Each test logs a user in through `centre`, which opens the screen and
 * waits for its data to load. Point totals are read from the stub server's store while holding its
 * lock, because the server side changes the same user objects.
 */
package com.quaranix.giggling.page.my

import android.view.View
import android.widget.TextView
import com.quaranix.giggling.R
import com.quaranix.giggling.dialog.HintDialog
import com.quaranix.giggling.page.MainActivity
import com.quaranix.giggling.page.home.HomeFragment
import com.quaranix.giggling.support.Accounts
import com.quaranix.giggling.support.Host
import com.quaranix.giggling.support.Host.idleUntil
import com.quaranix.giggling.support.TestServer
import com.quaranix.giggling.support.WalletScreens.awaitToast
import com.quaranix.giggling.support.WalletScreens.mine
import com.quaranix.giggling.support.WalletScreens.mineView
import com.quaranix.giggling.support.WalletScreens.tap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.User

/** Job 61: the points centre, its daily check-in, rules, history and task shortcuts. */
@RunWith(RobolectricTestRunner::class)
class PointsTest {
    /**
     * Starting the server at construction means every test in the class talks to it. Its store is
     * the lock for each read of user fields.
     */
    private val store = TestServer.start().store

    private fun IntegralTaskActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Waits until `jifen_hint` is filled, because that text arrives only with the server's answer.
     * Label checks made earlier would see an empty screen.
     */
    private fun centre(me: User = Accounts.user()): Pair<MainActivity, IntegralTaskActivity> {
        Accounts.logIn(me)
        val main = mine()
        tap(main.mineView(R.id.jifen_btn))
        val centre = Host.next(main) as IntegralTaskActivity
        assertTrue(idleUntil { centre.text(R.id.jifen_hint).isNotEmpty() })
        return main to centre
    }

    @Test
    fun checkingInOnceADayAddsItsPoints() {
        val me = Accounts.user()
        val (_, centre) = centre(me)
        assertEquals("签到", centre.text(R.id.qiandao))
        assertEquals("0", centre.text(R.id.mjifen))
        assertEquals("(100积分兑换1.0元)", centre.text(R.id.jifen_hint))
        // A new user has 0 points and has done 0 of 10 video tasks.
        assertEquals("已获得0积分    已完成0/10", centre.text(R.id.lookVido))
        tap(centre.findViewById(R.id.qiandao))
        awaitToast("签到成功，获得5积分")
        assertTrue(idleUntil { centre.text(R.id.qiandao) == "已签到" })
        assertEquals("5", centre.text(R.id.mjifen))

        // A second check-in the same day: the screen sends none, the server refuses one.
        tap(centre.findViewById(R.id.qiandao))
        // Calling the activity's check-in method directly sends the request the button no longer
        // sends. The toast then comes from the server's refusal.
        centre.daKa()
        awaitToast("今天已经签到过了")
        // The server added only the first check-in's 5 points. The refused request added nothing.
        assertEquals(5L, synchronized(store) { me.integral })
    }

    @Test
    fun rulesHistoryAndTheInviteCodeCheck() {
        val (_, centre) = centre()
        tap(centre.findViewById(R.id.rightTitle))
        val rules = Host.next(centre) as JifenGuiActivity
        assertTrue(idleUntil { rules.findViewById<TextView>(R.id.text).text.startsWith("积分规则") })
        tap(centre.findViewById(R.id.jifen_more))
        assertTrue(Host.next(centre) is IntegralHistoryActivity)

        assertEquals("去填写", centre.text(R.id.yaoqing_btn))
        tap(centre.findViewById(R.id.yaoqing_btn))
        tap(centre.findViewById(R.id.yes))
        awaitToast("邀请码不能为空")
    }

    @Test
    fun aTaskShortcutClosesOntoTheHomeTab() {
        val (main, centre) = centre()
        tap(centre.findViewById(R.id.gou_shiping))
        // `single()` also checks that the shortcut opened exactly one fragment, the hint dialog.
        val hint = centre.supportFragmentManager.fragments.single() as HintDialog
        tap(hint.requireView().findViewById(R.id.ok_btn))
        assertTrue(centre.isFinishing)
        // After the centre closes, the main screen's home tab becomes selected, and its fragment
        // is the only visible one.
        assertTrue(idleUntil { main.findViewById<View>(R.id.home).isSelected })
        assertTrue(main.supportFragmentManager.fragments.single { it.isVisible } is HomeFragment)
    }
}
