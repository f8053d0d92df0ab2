/*
 * Checks that the login, register and reset screens refuse bad input with a toast before sending
 * anything, and that refusals from the TestServer reach the user as toasts. refused clears earlier
 * toasts, taps, and polls until the latest toast matches, so local and server refusals are checked
 * the same way. assertNothingAccepted then confirms that no token was stored and no screen was
 * started, and some tests also inspect the store under its lock. Image and SMS codes come from the
 * shownImageCode and sentSmsCode helpers, and each deliberately wrong code is chosen so that it
 * differs from the real one.
 */
package com.quaranix.giggling.page.login

import android.app.Activity
import android.content.Intent
import android.widget.EditText
import com.quaranix.giggling.R
import com.quaranix.giggling.page.my.ResetPwdActivity
import com.quaranix.giggling.store.PreferenceUtil
import com.quaranix.giggling.support.AccountScreens.newPhone
import com.quaranix.giggling.support.AccountScreens.sentSmsCode
import com.quaranix.giggling.support.AccountScreens.shownImageCode
import com.quaranix.giggling.support.AccountScreens.startedNext
import com.quaranix.giggling.support.AccountScreens.tap
import com.quaranix.giggling.support.AccountScreens.toast
import com.quaranix.giggling.support.AccountScreens.type
import com.quaranix.giggling.support.Accounts
import com.quaranix.giggling.support.Host.idle
import com.quaranix.giggling.support.Host.idleUntil
import com.quaranix.giggling.support.TestServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The account screens' input checks (each toasts and sends nothing) and the stand-in's refusals as the screens toast them. */
@RunWith(RobolectricTestRunner::class)
class AccountChecksTest {
    /**
     * Only the store is kept, for assertions under its lock.
     */
    private val store = TestServer.start().store

    private fun login() = Robolectric.buildActivity(LoginActivity::class.java).setup().get()

    /** Taps [button] and expects [message] as the toast; for a server refusal, waits for it. */
    private fun Activity.refused(button: Int, message: String) {
        // Clears earlier toasts so one with the same text cannot satisfy the wait.
        ShadowToast.reset()
        tap(button)
        // On failure, the message shows the last toast actually seen.
        assertTrue("expected $message, saw ${toast()}", idleUntil { toast() == message })
    }

    /** Nothing was accepted: no token stored, no next screen. */
    private fun assertNothingAccepted() {
        // Idles 300 ms so a request sent by mistake would have time to store a token or open a
        // screen.
        idle(Duration.ofMillis(300))
        assertEquals("", PreferenceUtil.loadToken())
        assertNull(startedNext())
    }

    @Test
    fun loginChecksBothTabsBeforeSending() {
        val phone = newPhone()
        val login = login()
        login.refused(R.id.login_btn, "请输入手机号")
        // Seven digits is too short a phone number, which gives a different toast from an empty
        // field.
        login.type(R.id.et_pwd_phone, "1380013")
        login.refused(R.id.login_btn, "手机号不正确")
        login.type(R.id.et_pwd_phone, phone)
        login.refused(R.id.login_btn, "请输入密码")

        // Switches to the SMS tab, whose code button and login button both validate the SMS phone
        // field.
        login.tap(R.id.msg_btn)
        login.refused(R.id.smsCode, "请输入手机号")
        login.type(R.id.et_sms_phone, "1380013")
        login.refused(R.id.smsCode, "手机号不正确")
        login.refused(R.id.login_btn, "手机号不正确")
        login.type(R.id.et_sms_phone, phone)
        login.refused(R.id.login_btn, "请输入图形验证码")
        login.type(R.id.imgCodeEt, "1234")
        login.refused(R.id.login_btn, "请输入短信验证码")
        assertNothingAccepted()
        // Neither an SMS code nor a user exists for the phone, so no request got through.
        synchronized(store) { assertTrue(phone !in store.smsCodes && store.userByPhone(phone) == null) }
    }

    @Test
    fun registerChecksEachFieldInOrderBeforeSending() {
        val phone = newPhone()
        val register = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        register.refused(R.id.btnSginUp, "请输入用户名")
        register.type(R.id.nameEt, "新用户")
        register.refused(R.id.btnSginUp, "请输入手机号")
        // A ten-digit number and an eleven-digit one starting with 2 are both rejected with the
        // same toast.
        for (wrong in listOf("1380013800", "23800138000")) {
            register.type(R.id.phoneEt, wrong)
            register.refused(R.id.btnSginUp, "请输入正确的手机号")
        }
        register.type(R.id.phoneEt, phone)
        register.refused(R.id.btnSginUp, "请输入图形验证码")
        register.type(R.id.imgCodeEt, "1234")
        register.refused(R.id.btnSginUp, "请输入短信证码")
        register.type(R.id.codeEt, "123456")
        register.refused(R.id.btnSginUp, "请输入登录密码")
        assertNothingAccepted()
        synchronized(store) { assertNull(store.userByPhone(phone)) }
    }

    @Test
    fun loginAndRegisterToastTheServersRefusals() {
        val user = Accounts.user()
        val stranger = newPhone()
        val login = login()
        login.type(R.id.et_pwd_phone, stranger)
        login.type(R.id.et_pwd_pwd, "secret1")
        login.refused(R.id.login_btn, "手机号或密码错误")
        login.type(R.id.et_pwd_phone, user.phone)
        login.type(R.id.et_pwd_pwd, "wrong1")
        login.refused(R.id.login_btn, "手机号或密码错误")

        login.tap(R.id.msg_btn)
        login.type(R.id.et_sms_phone, user.phone)
        val imageCode = login.shownImageCode(R.id.img_code, user.phone)
        val smsCode = login.sentSmsCode(R.id.smsCode, user.phone)
        // Picks an image code that surely differs from the real one, while the SMS code is
        // correct, so only the image check fails.
        login.type(R.id.imgCodeEt, if (imageCode == "0000") "1111" else "0000")
        login.type(R.id.smsCodeEt, smsCode)
        login.refused(R.id.login_btn, "图形验证码错误")
        login.type(R.id.imgCodeEt, imageCode)
        // Now the image code is right and the SMS code is surely wrong.
        login.type(R.id.smsCodeEt, if (smsCode == "000000") "111111" else "000000")
        login.refused(R.id.login_btn, "短信验证码错误")

        // A fresh login screen, so the stranger's attempt starts with no fields filled.
        val again = login()
        again.tap(R.id.msg_btn)
        again.type(R.id.et_sms_phone, stranger)
        again.type(R.id.imgCodeEt, again.shownImageCode(R.id.img_code, stranger))
        again.type(R.id.smsCodeEt, again.sentSmsCode(R.id.smsCode, stranger))
        again.refused(R.id.login_btn, "该手机号未注册")
        assertNothingAccepted()

        val register = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        register.type(R.id.nameEt, "重复")
        register.type(R.id.phoneEt, user.phone)
        // Valid codes for an existing user's phone, so the only refusal left is the duplicate
        // phone.
        register.type(R.id.imgCodeEt, register.shownImageCode(R.id.codeImg, user.phone))
        register.type(R.id.codeEt, register.sentSmsCode(R.id.smsCode, user.phone))
        register.type(R.id.pwd_et, "pass123")
        register.refused(R.id.btnSginUp, "该手机号已注册")
        assertNothingAccepted()
    }

    @Test
    fun resetRefreshesItsImageCodeAndToastsTheServersRefusals() {
        val user = Accounts.user()
        val intent = Intent(RuntimeEnvironment.getApplication(), ResetPwdActivity::class.java).putExtra("title", "修改密码")
        val reset = Robolectric.buildActivity(ResetPwdActivity::class.java, intent).setup().get()
        reset.type(R.id.phoneEt, user.phone)
        reset.shownImageCode(R.id.codeImg, user.phone)
        // The current image-code entry is captured so its replacement can be detected by identity.
        val first = synchronized(store) { store.imageCodes.getValue(user.phone) }
        reset.tap(R.id.codeImg)
        // !== holds once tapping the image has made the server store a new entry for the phone.
        assertTrue(idleUntil { synchronized(store) { store.imageCodes.getValue(user.phone) !== first } })
        val imageCode = reset.shownImageCode(R.id.codeImg, user.phone)
        val smsCode = reset.sentSmsCode(R.id.smsCode, user.phone)
        reset.type(R.id.imgCodeEt, imageCode)
        reset.type(R.id.codeEt, if (smsCode == "000000") "111111" else "000000")
        reset.type(R.id.pwdEt, "newpass9")
        reset.refused(R.id.btnReset, "短信验证码错误")
        // Set directly, with other fields kept, so the next refusal comes from the unknown phone.
        reset.findViewById<EditText>(R.id.phoneEt).setText(newPhone())
        reset.refused(R.id.btnReset, "该手机号未注册")
        assertNothingAccepted()
        // After both refusals the user's password is still the original one.
        synchronized(store) { assertTrue(store.passwordMatches(user, "secret1")) }
    }
}
