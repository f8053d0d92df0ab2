/*
 * Runs the account endpoints against TestServer. Before each test, a new phone number gets an
 * image code, an SMS code and a registration, and the tests then log in with it.
 */
package com.quaranix.giggling.net

import com.quaranix.giggling.support.TestServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AccountApiTest {
    /**
     * "139" plus 8 time digits: nanoTime/1000 = 123456789012 gives 56789012, so "13956789012".
     */
    private val phone = "139%08d".format(System.nanoTime() / 1000 % 100000000)
    private val api get() = RetrofitClient.getInstance().api

    @Before
    fun register() {
        TestServer.start()
        val imgCode = TestServer.imageCode(phone)
        api.send_sms_code("YOUR_APP_KEY", phone).blockingFirst()
        // The SMS code is read from TestServer after the send request has completed.
        val registered = api.user_register(
            "YOUR_APP_KEY", "tester", phone, imgCode, TestServer.smsCode(phone), "secret1", "", "1"
        ).blockingFirst()
        assertTrue(registered.data.token.isNotEmpty())
    }

    @Test
    fun registeredUserLogsInWithPassword() {
        val login = api.password_login("YOUR_APP_KEY", phone, "secret1").blockingFirst()
        assertEquals(1, login.code)
        assertTrue(login.data.token.isNotEmpty())
    }

    @Test
    fun wrongPasswordIsRefusedWithServerMessage() {
        // A refused login arrives as a ResultException, and onErrorReturn joins its message and
        // code. A success would yield only msg and fail the match.
        val error = api.password_login("YOUR_APP_KEY", phone, "wrong").map { it.msg }
            .onErrorReturn { (it as ResultException).errMsg + "|" + it.errCode }.blockingFirst()
        assertEquals("手机号或密码错误|0", error)
    }
}
