/*
 * Runs account flows from the screens against a TestServer: registration, password and SMS login,
 * password reset, sign-out, and a token the server has dropped. Screens start either from
 * MainActivity or directly through Robolectric, and the next one is fetched with Host.next.
 * assertLoggedInAndMainOpens ties the client to the server by comparing the stored token and sign
 * with the store's session for that token. Store reads and changes are made while holding its
 * lock, and idleUntil polls until asynchronous replies have changed PreferenceUtil.
 */
package com.quaranix.giggling.page.login

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.quaranix.giggling.R
import com.quaranix.giggling.page.MainActivity
import com.quaranix.giggling.page.my.AboutDetailActivity
import com.quaranix.giggling.page.my.ResetPwdActivity
import com.quaranix.giggling.page.my.SettingActivity
import com.quaranix.giggling.store.PreferenceUtil
import com.quaranix.giggling.support.AccountScreens.newPhone
import com.quaranix.giggling.support.AccountScreens.sentSmsCode
import com.quaranix.giggling.support.AccountScreens.shownImageCode
import com.quaranix.giggling.support.AccountScreens.startedNext
import com.quaranix.giggling.support.AccountScreens.tap
import com.quaranix.giggling.support.AccountScreens.toast
import com.quaranix.giggling.support.AccountScreens.toasted
import com.quaranix.giggling.support.AccountScreens.type
import com.quaranix.giggling.support.Accounts
import com.quaranix.giggling.support.Host.idle
import com.quaranix.giggling.support.Host.idleUntil
import com.quaranix.giggling.support.Host.next
import com.quaranix.giggling.support.TestServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Jobs 3-7: register, log in (both tabs), reset the password, sign out, and a login that expires, from the screens. */
@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {
    private val store = TestServer.start().store

    /**
     * Idles one second after setup so Main's startup work has run before the test acts.
     */
    private fun main() = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle(Duration.ofSeconds(1)) }

    /** The main screen's Me tab, as a logged-in user taps it. */
    private fun mineTab(): MainActivity = main().also { it.findViewById<View>(R.id.mine).performClick(); idle(Duration.ofMillis(200)) }

    private fun login() = Robolectric.buildActivity(LoginActivity::class.java).setup().get()

    /** After a login or registration: the token names [phone]'s user, the sign is stored, the stack is cleared, Main opens. */
    private fun assertLoggedInAndMainOpens(screen: Activity, phone: String): MainActivity {
        // Waits for the reply to store a token, then checks that the server's session for it
        // belongs to the expected phone and has the stored sign.
        assertTrue(idleUntil { PreferenceUtil.loadToken().isNotEmpty() })
        val token = PreferenceUtil.loadToken()
        synchronized(store) {
            assertEquals(phone, store.userForToken(token)!!.phone)
            assertEquals(store.sessions.getValue(token).sign, PreferenceUtil.loadSign())
        }
        // The login or register screen finishes, and the next started activity must be Main.
        assertTrue(screen.isFinishing)
        return next(screen) as MainActivity
    }

    @Test
    fun passwordLoginFromTheGateOpensMainWhoseTabsNoLongerAsk() {
        val user = Accounts.user()
        // Without a login, tapping Me on Main opens the login screen as a gate.
        val gate = main()
        gate.findViewById<View>(R.id.mine).performClick()
        val login = next(gate) as LoginActivity
        login.type(R.id.et_pwd_phone, user.phone)
        login.type(R.id.et_pwd_pwd, "secret1")
        login.tap(R.id.login_btn)
        val main = assertLoggedInAndMainOpens(login, user.phone)
        // The gate Main also finishes, so the new Main replaces it.
        assertTrue(gate.isFinishing)
        idle(Duration.ofSeconds(1))
        main.findViewById<View>(R.id.mine).performClick()
        idle(Duration.ofMillis(200))
        assertTrue(main.findViewById<View>(R.id.mine).isSelected)
        // Once logged in, tapping Me starts no new screen.
        assertEquals(null, startedNext())
    }

    @Test
    fun smsLoginShowsTheImageCodeCountsDownAndOpensMain() {
        val user = Accounts.user()
        val login = login()
        login.tap(R.id.msg_btn)
        assertEquals(View.VISIBLE, login.findViewById<View>(R.id.msg_layout).visibility)
        login.type(R.id.et_sms_phone, user.phone)
        login.type(R.id.imgCodeEt, login.shownImageCode(R.id.img_code, user.phone))
        login.type(R.id.smsCodeEt, login.sentSmsCode(R.id.smsCode, user.phone))
        assertEquals("验证码已发送", toast())
        val countdown = login.findViewById<TextView>(R.id.smsCode)
        // The countdown starts at 120s right after the code is sent.
        assertEquals("120s", countdown.text.toString())
        login.tap(R.id.login_btn)
        assertLoggedInAndMainOpens(login, user.phone)
    }

    @Test
    fun registerFromLoginStoresTheTokenAndOpensMain() {
        val phone = newPhone()
        val inviter = Accounts.user("邀请人")
        val login = login()
        login.tap(R.id.register_btn)
        val register = next(login) as RegisterActivity
        // The terms link starts AboutDetailActivity with the agreement name as its "name" extra.
        register.tap(R.id.user_xy)
        val terms = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(AboutDetailActivity::class.java.name, terms.component!!.className)
        assertEquals("用户协议", terms.getStringExtra("name"))
        register.type(R.id.nameEt, "新用户")
        register.type(R.id.phoneEt, phone)
        register.type(R.id.imgCodeEt, register.shownImageCode(R.id.codeImg, phone))
        register.type(R.id.codeEt, register.sentSmsCode(R.id.smsCode, phone))
        register.type(R.id.pwd_et, "pass123")
        // The inviter's mtNumber is entered as the invitation code.
        register.type(R.id.phoneYao, inviter.mtNumber)
        register.tap(R.id.btnSginUp)
        assertLoggedInAndMainOpens(register, phone)
        synchronized(store) {
            val user = store.userByPhone(phone)!!
            assertEquals("新用户", user.userName)
            assertTrue(store.passwordMatches(user, "pass123"))
            // The points centre's register and invitation rows: points for both sides.
            assertEquals(10L to 20L, store.wallet.events(user, "register").sumOf { it.points } to store.wallet.events(inviter, "invitation").sumOf { it.points })
        }
    }

    @Test
    fun resetFromSettingsEndsTheSessionAndOnlyTheNewPasswordLogsIn() {
        val user = Accounts.user()
        Accounts.logIn(user)
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        settings.tap(R.id.setting_pwd)
        val reset = next(settings) as ResetPwdActivity
        // The "title" extra from settings is shown on the reset button.
        assertEquals("修改密码", reset.findViewById<TextView>(R.id.btnReset).text.toString())
        reset.type(R.id.phoneEt, user.phone)
        reset.type(R.id.imgCodeEt, reset.shownImageCode(R.id.codeImg, user.phone))
        reset.type(R.id.codeEt, reset.sentSmsCode(R.id.smsCode, user.phone))
        reset.type(R.id.pwdEt, "newpass9")
        reset.tap(R.id.btnReset)
        // A successful reset clears the local token.
        assertTrue(idleUntil { PreferenceUtil.loadToken().isEmpty() })
        assertEquals("密码已修改，请重新登录", toast())
        // Settings and reset both finish, and the next screen is login.
        assertTrue(settings.isFinishing && reset.isFinishing)
        val login = next(reset) as LoginActivity
        // The server closed every session belonging to the user.
        synchronized(store) { assertTrue(store.sessions.values.none { it.userId == user.id }) }

        login.type(R.id.et_pwd_phone, user.phone)
        login.type(R.id.et_pwd_pwd, "secret1")
        login.tap(R.id.login_btn)
        // The old password is refused; only the new one logs in below.
        assertTrue(idleUntil { toast() == "手机号或密码错误" })
        login.type(R.id.et_pwd_pwd, "newpass9")
        login.tap(R.id.login_btn)
        assertLoggedInAndMainOpens(login, user.phone)
    }

    @Test
    fun signOutFromSettingsForgetsTheTokenAndOpensLogin() {
        Accounts.logIn()
        val main = mineTab()
        // The Me tab's visible fragment holds the settings button.
        main.supportFragmentManager.fragments.single { it.isVisible }.requireView().findViewById<View>(R.id.setting).performClick()
        val settings = next(main) as SettingActivity
        settings.tap(R.id.sign_out)
        // Sign-out clears the token and sign right away, with no idle needed.
        assertEquals("", PreferenceUtil.loadToken())
        assertEquals("", PreferenceUtil.loadSign())
        assertTrue(settings.isFinishing && main.isFinishing)
        assertTrue(next(settings) is LoginActivity)
    }

    @Test
    fun aTokenTheServerNoLongerKnowsOpensLogin() {
        val user = Accounts.user()
        Accounts.logIn(user)
        // Closing the user's sessions makes the server no longer know the locally stored token.
        synchronized(store) { store.closeSessions(user) }
        val main = mineTab()
        // Main's first request with that token leads to the token being cleared, an expiry toast,
        // Main finishing and login opening.
        assertTrue(idleUntil { PreferenceUtil.loadToken().isEmpty() })
        assertTrue(toasted("登录过期"))
        assertTrue(main.isFinishing)
        assertEquals(LoginActivity::class.java.name, startedNext())
    }
}
